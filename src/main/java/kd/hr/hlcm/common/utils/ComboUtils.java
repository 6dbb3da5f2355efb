/*
 * Names of the options that combo fields hold.
 */
package kd.hr.hlcm.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

/**
 * Holds static methods only; the private constructor prevents instances.
 */
public final class ComboUtils {

    private ComboUtils() {
    }

    /**
     * 当前语言的选项名称；字段不是下拉或值无对应选项时为值本身
     */
    public static String getComboOptionLocaleName(DynamicObject dy, String field) {
        // Falls back to the raw stored string when no option name is found. So a value with no
        // matching option is shown as the value itself, and an empty field gives whatever
        // getString returns.
        LocaleString name = getComboOptionName(dy, field);
        return name == null ? dy.getString(field) : name.getLocaleValue();
    }

    /**
     * 多语言选项名称；字段不是下拉或值无对应选项时为null
     */
    public static LocaleString getComboOptionName(DynamicObject dy, String field) {
        // The property is looked up by field name on the entity type. If it is absent or not a
        // ComboProp, the instanceof test fails and the method returns null.
        Object property = dy.getDataEntityType().getProperty(field);
        String value = dy.getString(field);
        if (property instanceof ComboProp && value != null) {
            for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                // The stored string is compared with each item's value, and the first matching
                // item's multi-language name is returned.
                if (value.equals(item.getValue())) {
                    return item.getName();
                }
            }
        }
        return null;
    }
}
