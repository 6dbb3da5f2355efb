/*
 * Employee and company sign statuses of sign bills and their contract lines: 1 to sign, 2 signed,
 * 3 failed, 4 not needed.
 */
package kd.hr.hlcm.common.enums;

public enum EmpCompSignStatusEnum {
    // 待签署
    TO_SIGN("1"),
    // 签署成功
    SIGN_SUCCESSED("2"),
    // 签署失败
    SIGN_FAILED("3"),
    // 无需签署
    NOT_NEED_SIGN("4");

    private final String value;

    EmpCompSignStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
