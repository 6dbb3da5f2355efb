/*
 * Bill statuses of sign bills, as held in the billstatus field.
 */
package kd.sdk.hr.hlcm.common.enums;

public enum BillStatusEnum {
    STATUS_STAGING("A", "暂存"),
    STATUS_SUBMITED("B", "已提交"),
    STATUS_PASS("C", "审批通过"),
    STATUS_RESUBMIT("D", "待重新提交"),
    STATUS_NO_PASS("E", "审批不通过"),
    STATUS_DEPRECATED("F", "已废弃"),
    STATUS_APPROVED("G", "审批中");

    private final String code;
    private final String value;

    BillStatusEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    /**
     * The name of the status with that code, or an empty string for an unknown code.
     */
    public static String getValueByKey(String code) {
        for (BillStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.value;
            }
        }
        return "";
    }
}
