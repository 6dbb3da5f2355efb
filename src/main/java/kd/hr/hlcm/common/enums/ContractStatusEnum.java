/*
 * Contract statuses, as held in the contractstatus field: 0 pending, 1 in effect, 2 no longer in
 * effect.
 */
package kd.hr.hlcm.common.enums;

public enum ContractStatusEnum {
    // 待生效
    STATUS_PENDING("0"),
    // 生效中
    STATUS_IN_EFFECT("1"),
    // 已失效
    STATUS_NO_EFFECT("2");

    private final String value;

    ContractStatusEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
