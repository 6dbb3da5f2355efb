/*
 * Contract period units (periodunit field) that the code sets: 1 year.
 */
package kd.hr.hlcm.common.enums;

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
