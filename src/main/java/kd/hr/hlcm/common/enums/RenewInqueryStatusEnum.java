/*
 * Business statuses of renewal inquiries: 3 finished.
 */
package kd.hr.hlcm.common.enums;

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
