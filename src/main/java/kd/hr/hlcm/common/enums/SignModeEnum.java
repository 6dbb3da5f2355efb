/*
 * Sign modes of sign bills (signmode field): 1 one contract at a time, 2 batch with a task per
 * contract, 3 batch with one task for all contracts.
 */
package kd.hr.hlcm.common.enums;

public enum SignModeEnum {
    // 非批量签署
    NO_BATCH("1"),
    // 批量签署，每份合同一个任务
    BATCH_ONETASK("2"),
    // 批量签署，多份合同合并为一个任务
    BATCH_MULTASK("3");

    private final String value;

    SignModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
