// Stand-in for the host platform's argument checks: a failed check throws IllegalArgumentException.
package kd.bos.orm.util;

public class Assert {
    public static void isTrue(boolean condition) {
        isTrue(condition, "condition is false");
    }

    public static void isTrue(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void notNull(Object value) {
        isTrue(value != null, "value is null");
    }

    public static void hasText(String text, String message) {
        isTrue(text != null && !text.trim().isEmpty(), message);
    }
}
