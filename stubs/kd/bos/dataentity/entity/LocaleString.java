// Stand-in for the host platform's multilingual text: a map of language to text, zh_CN first.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
    private static final String DEFAULT = "zh_CN";

    public LocaleString() {
    }

    public LocaleString(String value) {
        put(DEFAULT, value);
    }

    public String getLocaleValue() {
        String value = get(DEFAULT);
        return value != null || isEmpty() ? value : values().iterator().next();
    }

    public String getLocaleValue_zh_CN() {
        return get(DEFAULT);
    }

    public String toString() {
        String value = getLocaleValue();
        return value == null ? "" : value;
    }
}
