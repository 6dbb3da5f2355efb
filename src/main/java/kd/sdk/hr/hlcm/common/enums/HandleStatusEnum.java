/*
 * Handle statuses of sign bills, as held in the handlestatus field: to submit, in process,
 * process ended (terminated) and archived.
 */
package kd.sdk.hr.hlcm.common.enums;

public enum HandleStatusEnum {
    // 待提交
    TOSUBMIT("1"),
    // 处理中
    PROCESSIN("2"),
    // 处理结束
    PROCESSEND("3"),
    // 已归档
    ARCHIVE("4");

    private final String combKey;

    HandleStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
