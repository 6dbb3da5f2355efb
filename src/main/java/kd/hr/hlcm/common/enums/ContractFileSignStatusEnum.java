package kd.hr.hlcm.common.enums;

/**
 * 合同档案签署状态
 */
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
