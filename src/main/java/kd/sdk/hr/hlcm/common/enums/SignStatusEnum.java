/*
 * Sign statuses of sign bills, as held in their signstatus field.
 */
package kd.sdk.hr.hlcm.common.enums;

public enum SignStatusEnum {
    // 待签署
    TO_SIGN("1"),
    // 员工已签署
    P_SIGNED("2"),
    // 公司已签署
    C_SIGNED("3"),
    // 签署完成
    COMPLETE_SIGN("4");

    private final String combKey;

    SignStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
