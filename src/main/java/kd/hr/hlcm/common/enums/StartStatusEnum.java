package kd.hr.hlcm.common.enums;

/**
 * 发起状态：待发起、已归档
 */
public enum StartStatusEnum {
    TOINITIATED(PreWarnPersonStatusEnum.NOTSTART.getCombKey()),
    ARCHIVE(PreWarnPersonStatusEnum.ARCHIVE.getCombKey());

    private final String combKey;

    StartStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
