/*
 * Start statuses that the hired-person sync sets: to be started, and archived.
 */
package kd.hr.hlcm.common.enums;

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
