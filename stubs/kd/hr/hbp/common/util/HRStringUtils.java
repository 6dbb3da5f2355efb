// Stand-in for the host platform's HR string helper: plain string checks, delegating to commons-lang3.
package kd.hr.hbp.common.util;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {
    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    public static boolean isNumeric(String text) {
        return StringUtils.isNumeric(text);
    }

    public static String replace(String text, String search, String replacement) {
        return StringUtils.replace(text, search, replacement);
    }

    public static String[] split(String text, char separator) {
        return StringUtils.split(text, separator);
    }

    public static String[] split(String text, String separators) {
        return StringUtils.split(text, separators);
    }

    public static String trim(String text) {
        return StringUtils.trim(text);
    }

    /** The value as text, or the default when it is null. */
    public static String cnulls(Object value, String defaultText) {
        return value == null ? defaultText : value.toString();
    }
}
