/*
 * Sign statuses of contract records (signstatus field) that the code compares: 4 cancelled, 5
 * stopped, 7 discarded.
 */
package kd.hr.hlcm.common.enums;

public enum ContractFileSignStatusEnum {
    // 已解除
    CANCEL_SIGN("4"),
    // 已终止
    STOP_SIGNED("5"),
    // 已作废
    DISCARD_SIGNED("7");

    private final String value;

    ContractFileSignStatusEnum(String value) {
        this.value = value;
    }

    public String getCombKey() {
        return value;
    }
}
