/*
 * Sign ways (signway field): 1 electronic, 2 paper.
 */
package kd.hr.hlcm.common.enums;

public enum SignWayEnum {
    // 电子签署
    ELECTRONIC("1"),
    // 纸质签署
    PAPER("2");

    private final String value;

    SignWayEnum(String value) {
        this.value = value;
    }

    public String getCombKey() {
        return value;
    }
}
