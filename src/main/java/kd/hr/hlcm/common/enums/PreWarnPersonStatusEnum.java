package kd.hr.hlcm.common.enums;

import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 待入职人员发起状态：未发起，或最新签署单据的处理状态
 */
public enum PreWarnPersonStatusEnum {
    NOTSTART("0"),
    TOSUBMIT(HandleStatusEnum.TOSUBMIT.getCombKey()),
    PROCESSIN(HandleStatusEnum.PROCESSIN.getCombKey()),
    PROCESSEND(HandleStatusEnum.PROCESSEND.getCombKey()),
    ARCHIVE(HandleStatusEnum.ARCHIVE.getCombKey());

    private final String combKey;

    PreWarnPersonStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
