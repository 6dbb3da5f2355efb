/*
 * Start statuses of hired persons and pre-warnings: not started, or the handle status of the
 * latest sign bill.
 */
package kd.hr.hlcm.common.enums;

import kd.sdk.hr.hlcm.common.enums.HandleStatusEnum;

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
