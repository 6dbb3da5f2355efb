// Stand-in for the host platform's string helpers.
package kd.bos.dataentity.utils;

import java.util.Objects;

public class StringUtils {
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static String substringBefore(String text, String separator) {
        int at = text == null ? -1 : text.indexOf(separator);
        return at < 0 ? text : text.substring(0, at);
    }

    public static String substringAfter(String text, String separator) {
        int at = text == null ? -1 : text.indexOf(separator);
        return at < 0 ? "" : text.substring(at + separator.length());
    }
}
