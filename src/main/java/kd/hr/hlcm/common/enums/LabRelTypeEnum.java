/*
 * Labour relation type classes (base data ids) with their names: employment, internship,
 * outsourcing.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * combKey holds base data ids (1010, 1020, 1030). desc is kept as a bridge rather than text, so
 * callers load it in the current language when they need it.
 */
public enum LabRelTypeEnum {
    /**
     * Resource keys LabRelTypeEnum_0 to _2 in "hr-hlcm-common" must stay distinct so each name
     * keeps its own translation.
     */
    EMPLOYMENT(1010L, new MultiLangEnumBridge("雇佣", "LabRelTypeEnum_0", "hr-hlcm-common")),
    INTERNSHIP(1020L, new MultiLangEnumBridge("实习", "LabRelTypeEnum_1", "hr-hlcm-common")),
    OUTERCLASS(1030L, new MultiLangEnumBridge("外包", "LabRelTypeEnum_2", "hr-hlcm-common"));

    private final Long combKey;
    private final MultiLangEnumBridge desc;

    LabRelTypeEnum(Long combKey, MultiLangEnumBridge desc) {
        this.combKey = combKey;
        this.desc = desc;
    }

    public Long getCombKey() {
        return combKey;
    }

    public MultiLangEnumBridge getDesc() {
        return desc;
    }
}
