package kd.hr.hlcm.common.enums;

/**
 * 合同期限单位
 */
public enum PeriodUnitEnum {
    // 年
    YEAR("1");

    private final String value;

    PeriodUnitEnum(String value) {
        this.value = value;
    }

    public String getCombKey() {
        return value;
    }
}
