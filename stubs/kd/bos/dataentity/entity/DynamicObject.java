// Stand-in for the host platform's data entity: a map of property to value with typed getters.
// get("a.b") and getDynamicObjectCollection("a.b") walk references when no key "a.b" is held, and "a_id" reads (and sets) the id of reference a, and counts as a property where a is one.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class DynamicObject extends DataEntityBase {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    /** The fields held, in the order they were set. */
    public Map<String, Object> values() {
        return values;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name) || type.getProperties().containsKey(name)
                || name.endsWith("_id") && type.getProperty(name.substring(0, name.length() - 3)) instanceof BasedataProp;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    public void set(String name, Object value) {
        if (name.length() > 3 && name.endsWith("_id") && !values.containsKey(name) && (value == null || value instanceof Number)) {
            // "a_id" is the id of reference a: setting it points a at that id (0 clears it)
            DynamicObject reference = null;
            if (value != null && ((Number) value).longValue() != 0L) {
                reference = new DynamicObject(new DynamicObjectType(name.substring(0, name.length() - 3)));
                reference.set("id", ((Number) value).longValue());
            }
            set(name.substring(0, name.length() - 3), reference);
            return;
        }
        if (value instanceof Integer && "id".equals(name)) {
            value = ((Integer) value).longValue();
        }
        type.register(name, value);
        values.put(name, value);
        state.dirty = true;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                return ((DynamicObject) head).get(name.substring(dot + 1));
            }
            return head instanceof Number && "id".equals(name.substring(dot + 1)) ? head : null;
        }
        if (name.endsWith("_id")) {
            Object reference = values.get(name.substring(0, name.length() - 3));
            if (reference instanceof DynamicObject || reference instanceof Number) {
                return reference instanceof Number ? reference : ((DynamicObject) reference).getPkValue();
            }
        }
        if (type.getProperty(name) instanceof kd.bos.entity.property.EntryProp) {
            return getDynamicObjectCollection(name);
        }
        return null;
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return "";
        }
        return value instanceof DynamicObject ? String.valueOf(((DynamicObject) value).getPkValue()) : value.toString();
    }

    public long getLong(String name) {
        Object value = number(get(name));
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = number(get(name));
        return value == null ? 0 : ((Number) value).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = number(get(name));
        return value == null ? BigDecimal.ZERO : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        if (value instanceof String && !((String) value).isEmpty()) {
            String text = (String) value;
            try {
                return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
            } catch (ParseException e) {
                throw new IllegalArgumentException(name + ": " + text, e);
            }
        }
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        if (value instanceof Number && ((Number) value).longValue() != 0L) {
            DynamicObject reference = new DynamicObject(new DynamicObjectType(name));
            reference.set("id", ((Number) value).longValue());
            return reference;
        }
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            // "a.entry" is the entry of reference a; no reference gives an empty collection
            DynamicObject head = getDynamicObject(name.substring(0, dot));
            return head != null ? head.getDynamicObjectCollection(name.substring(dot + 1))
                    : new DynamicObjectCollection(new DynamicObjectType(name), this);
        }
        Object value = values.get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(type.entryType(name), this);
        if (value instanceof Collection) {
            for (Object row : (Collection<?>) value) {
                rows.add((DynamicObject) row);
            }
        }
        values.put(name, rows);
        return rows;
    }

    public ILocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value instanceof ILocaleString) {
            return (ILocaleString) value;
        }
        LocaleString text = new LocaleString(value == null ? null : value.toString());
        if (values.containsKey(name)) {
            values.put(name, text);
        }
        return text;
    }

    private static Object number(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty() ? null : new BigDecimal(((String) value).trim());
        }
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    public String toString() {
        return type.getName() + values;
    }
}
