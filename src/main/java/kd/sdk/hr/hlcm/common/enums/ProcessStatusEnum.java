/*
 * Process statuses of the sign activity records (hlcm_activity), as held in their processstatus
 * field. A record not yet reached holds a single space.
 */
package kd.sdk.hr.hlcm.common.enums;

public enum ProcessStatusEnum {
    // 待处理
    PENDING("1"),
    // 处理中
    PROCESSING("2"),
    // 已处理
    PROCESSED("3"),
    // 处理失败
    PROCESSING_FAIL("4"),
    // 已终止
    TERMINATED("5");

    private final String value;

    ProcessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
