// Stand-in for the host platform's object helpers: null, empty text, collection, map or array count as empty
// (handed on to commons-lang3).
package kd.bos.dataentity.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object value) {
        return org.apache.commons.lang3.ObjectUtils.isEmpty(value);
    }
}
