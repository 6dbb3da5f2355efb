// Stand-in for the host platform's assertion helper.
package kd.bos.armor.core.util;

public class AssertUtil {

    public static void notNull(Object value, String message) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
