// Stand-in for the host platform's HR object helper: emptiness and equality of any value.
package kd.hr.hbp.common.util;

import java.util.Objects;

public class HRObjectUtils {
    /** Null, empty text, collection, map or array, and a whole-number id of 0 count as empty. */
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value)
                || (value instanceof Long || value instanceof Integer) && ((Number) value).longValue() == 0L;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
