// Stand-in for the host platform's control metadata: key, name and style; it builds the client
// metadata map and the runtime control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public abstract class ControlAp<T extends ControlAp<?>> {
    private String key;
    private LocaleString name;
    private Style style;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("key", key);
        if (name != null) {
            control.put("name", name.toString());
        }
        if (style != null) {
            control.put("style", style.toString());
        }
        return control;
    }

    public Control buildRuntimeControl() {
        return new Control(key);
    }
}
