package kd.hr.hlcm.common.enums;

/**
 * 合同期限类型（基础资料id）
 */
public enum ContractPeriodTypeEnum {
    // 固定期限
    FIXED(1010L),
    // 无固定期限
    NONFIXED(1020L),
    // 以完成一定工作任务为期限
    COMPTASK(1030L);

    private final long value;

    ContractPeriodTypeEnum(long value) {
        this.value = value;
    }

    public long getPkId() {
        return value;
    }
}
