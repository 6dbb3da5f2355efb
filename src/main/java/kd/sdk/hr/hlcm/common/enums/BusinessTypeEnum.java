/*
 * Business types of sign bills and contracts. The code is what the businesstype field holds:
 * 1 new, 2 renew, 3 change, 4 cancel, 5 stop.
 */
package kd.sdk.hr.hlcm.common.enums;

public enum BusinessTypeEnum {
    NEW("1", "新签"),
    RENEW("2", "续签"),
    CHANGE("3", "变更"),
    CANCEL("4", "解除"),
    STOP("5", "终止");

    private final String combKey;
    private final String value;

    BusinessTypeEnum(String combKey, String value) {
        this.combKey = combKey;
        this.value = value;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * The name of the business type with that code, or an empty string for an unknown code, so
     * callers can concatenate it without a null check.
     */
    public static String getValueByKey(String combKey) {
        for (BusinessTypeEnum type : values()) {
            if (type.combKey.equals(combKey)) {
                return type.value;
            }
        }
        return "";
    }
}
