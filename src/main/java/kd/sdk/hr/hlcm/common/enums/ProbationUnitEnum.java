/*
 * Units of the probation period, as held in the probationunit field. The value is the unit text
 * that follows the number, e.g. "3" and MONTH give "3个月".
 */
package kd.sdk.hr.hlcm.common.enums;

public enum ProbationUnitEnum {
    MONTH("1", "个月"),
    WEEK("2", "周"),
    DAY("3", "天");

    private final String combKey;
    private final String value;

    ProbationUnitEnum(String combKey, String value) {
        this.combKey = combKey;
        this.value = value;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * The unit text for that code, or an empty string for an unknown code.
     */
    public static String getValueByKey(String combKey) {
        for (ProbationUnitEnum unit : values()) {
            if (unit.combKey.equals(combKey)) {
                return unit.value;
            }
        }
        return "";
    }
}
