/*
 * Contract pre-warning types (warntype field): 1 expired and not renewed, 2 about to expire, 3
 * signing company changed.
 */
package kd.hr.hlcm.common.enums;

public enum PreWarnTypeEnum {
    // 已到期未续签
    EXPIRED("1"),
    // 即将到期
    SOON_EXPIRE("2"),
    // 签约单位变更
    SIGN_COMPANY_CHANGE("3");

    private final String value;

    PreWarnTypeEnum(String value) {
        this.value = value;
    }

    public String getCombKey() {
        return value;
    }
}
