/*
 * Sources of contract invalidation records (initdatasource field): 1 cancel apply, 2 stop apply.
 */
package kd.hr.hlcm.common.enums;

public enum InitDataSourceEnum {
    // 解除申请
    CANCEL_APPLY("1"),
    // 终止申请
    TERMINAL_APPLY("2");

    private final String value;

    InitDataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
