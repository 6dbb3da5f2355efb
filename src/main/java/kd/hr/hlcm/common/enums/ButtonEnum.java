/*
 * Buttons of the sign lists: the button key, its localized name and the operation key it runs.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * Each button key is paired with the operation key it runs, and the two differ for signout
 * ("close"), tblrefresh ("refresh") and stopsign ("terminate"). To get the operation, look it up
 * with getOpKeyByCombKey rather than reusing the button key.
 */
public enum ButtonEnum {
    SIGNOUT("signout", "退出", "close", 0),
    TBLREFRESH("tblrefresh", "刷新", "refresh", 1),
    BEGINSIGN("beginsign", "发起签署", "beginsign", 2),
    COMPSIGN("compsign", "完成签署", "compsign", 3),
    COMPANYSIGN("companysign", "企业签署", "companysign", 4),
    ARCHIVE("archive", "归档", "archive", 5),
    STOPSIGN("stopsign", "终止签署", "terminate", 6);

    private final String combKey;
    private final MultiLangEnumBridge name;
    private final String opKey;

    ButtonEnum(String combKey, String name, String opKey, int index) {
        this.combKey = combKey;
        // The index forms the resource key "ButtonEnum_<index>" in "hr-hlcm-common", so each
        // constant needs its own index to keep a separate translation.
        this.name = new MultiLangEnumBridge(name, "ButtonEnum_" + index, "hr-hlcm-common");
        this.opKey = opKey;
    }

    /**
     * Scans the constants in declaration order and returns the first exact match. An unknown key
     * gives null, and so does a null key, because equals is called on the constant's own key.
     */
    private static ButtonEnum getByKey(String combKey) {
        for (ButtonEnum button : values()) {
            if (button.combKey.equals(combKey)) {
                return button;
            }
        }
        return null;
    }

    /**
     * 按钮名称，未知按钮为null
     */
    public static String getValueByKey(String combKey) {
        ButtonEnum button = getByKey(combKey);
        // The name is loaded in the current language on every call rather than when the constant
        // is created.
        return button == null ? null : button.name.loadKDString();
    }

    /**
     * 按钮的操作标识，未知按钮为null
     */
    public static String getOpKeyByCombKey(String combKey) {
        ButtonEnum button = getByKey(combKey);
        return button == null ? null : button.opKey;
    }
}
