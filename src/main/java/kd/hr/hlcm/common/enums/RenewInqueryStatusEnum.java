package kd.hr.hlcm.common.enums;

/**
 * 续签意向征询业务状态
 */
public enum RenewInqueryStatusEnum {
    // 已完成
    FINISHED("3");

    private final String value;

    RenewInqueryStatusEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
