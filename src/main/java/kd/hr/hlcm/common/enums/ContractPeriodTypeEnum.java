/*
 * Contract period types (base data ids): 1010 fixed term, 1020 open-ended, 1030 until a task is
 * done.
 */
package kd.hr.hlcm.common.enums;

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
