// Stand-in for the host platform's HR object helper: emptiness and equality of any value.
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;
import java.util.Objects;

public class HRObjectUtils {
    /** Null, empty text, collection, map or array, and a whole-number id of 0 count as empty. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return (value instanceof Long || value instanceof Integer) && ((Number) value).longValue() == 0L;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
