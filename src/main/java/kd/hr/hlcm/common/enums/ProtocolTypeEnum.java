/*
 * Protocol types (protocoltype field) with their names and the entity that keeps their contracts:
 * 1 labour contract, 2 employment protocol, 3 other protocol.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Each protocol type code maps to the entity that stores its contracts. For example, "2" maps to
 * hlcm_contractfileemp.
 */
public enum ProtocolTypeEnum {
    CON("1", "hlcm_contract", new MultiLangEnumBridge("劳动合同", "ProtocolTypeEnum_0", "hr-hlcm-common")),
    YG("2", "hlcm_contractfileemp", new MultiLangEnumBridge("用工协议", "ProtocolTypeEnum_1", "hr-hlcm-common")),
    FS("3", "hlcm_contractfileother", new MultiLangEnumBridge("其他附属协议", "ProtocolTypeEnum_2", "hr-hlcm-common"));

    private final String combKey;
    private final String number;
    private final MultiLangEnumBridge desc;

    ProtocolTypeEnum(String combKey, String number, MultiLangEnumBridge desc) {
        this.combKey = combKey;
        this.number = number;
        this.desc = desc;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * Loads the name in the current language on every call.
     */
    public String getDesc() {
        return desc.loadKDString();
    }

    /**
     * Scans the constants in declaration order. An unknown key gives null, and so does a null key,
     * because equals is called on the constant's key.
     */
    public static ProtocolTypeEnum getValueByKey(String key) {
        for (ProtocolTypeEnum type : values()) {
            if (type.combKey.equals(key)) {
                return type;
            }
        }
        return null;
    }

    /**
     * 协议类型对应的合同档案实体编码，未知类型为null
     */
    public static String getNumberByKey(String key) {
        // For example, "3" gives "hlcm_contractfileother", while an unknown code such as "9" gives
        // null.
        ProtocolTypeEnum type = getValueByKey(key);
        return type == null ? null : type.number;
    }

    /**
     * 协议类型名称，未知类型为空串
     */
    public static String loadKDStringByKey(String key) {
        // Unlike getNumberByKey, an unknown type gives an empty string here, not null.
        ProtocolTypeEnum type = getValueByKey(key);
        return type == null ? "" : type.getDesc();
    }
}
