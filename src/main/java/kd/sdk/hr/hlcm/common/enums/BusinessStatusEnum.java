/*
 * Business statuses of sign bills: the signing step a bill is at, as held in the businessstatus
 * field. A bill that has not started has a single space there.
 */
package kd.sdk.hr.hlcm.common.enums;

public enum BusinessStatusEnum {
    // 发起签署
    BEGIN("1"),
    // 员工信息确认
    CONFIRM("2"),
    // 员工签署
    PSIGN("3"),
    // 公司签署
    CSIGN("4"),
    // 审核
    CHECK("5"),
    // 完成签署
    COMP("6"),
    // 归档
    ARCHIVE("7");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
