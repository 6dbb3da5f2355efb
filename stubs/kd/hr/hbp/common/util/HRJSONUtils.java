// Stand-in for the host platform's HR JSON helper: reads an id handed over as number, text or reference.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRJSONUtils {
    /** The value as a long id; a missing value (null or blank text) gives null. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.isEmpty() ? null : Long.parseLong(text);
    }
}
