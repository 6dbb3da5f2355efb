// Stand-in for the host platform's database behind its data services: an in-memory store. It keeps rows
// per table (an entity's own, or its base entity's when it inherits one); save gives ids to rows and
// entry rows without one and replaces rows by id; load and query hand out copies as rows of the
// entity asked for, their dates as java.sql.Timestamp as the platform's are.
package standin;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static Map<String, List<DynamicObject>> rows = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    public static DynamicObject create(String entityNumber) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /**
     * Ids count up from 100000, or from the highest id read from the data file, since toRow raises
     * the counter past each loaded id, unlike the platform's generated ids, so new rows get
     * consecutive ids that never collide with loaded ones.
     */
    public static long newId() {
        return IDS.incrementAndGet();
    }

    public static synchronized List<DynamicObject> query(String entityNumber, QFilter... filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : rows.getOrDefault(EntityMetadataCache.tableOf(entityNumber), new ArrayList<>())) {
            if (QFilter.matchAll(row, filters)) {
                found.add(copy(row, entityNumber));
            }
        }
        return found;
    }

    public static DynamicObject load(String entityNumber, Object id) {
        List<DynamicObject> found = query(entityNumber, new QFilter("id", "=", id));
        return found.isEmpty() ? null : found.get(0);
    }

    public static synchronized void save(DynamicObject... saved) {
        for (DynamicObject row : saved) {
            giveIds(row);
            String table = EntityMetadataCache.tableOf(row.getDataEntityType().getName());
            List<DynamicObject> list = rows.computeIfAbsent(table, k -> new ArrayList<>());
            DynamicObject stored = copy(row);
            boolean replaced = false;
            for (int i = 0; i < list.size() && !replaced; i++) {
                if (QFilter.matchAll(list.get(i), new QFilter("id", "=", row.getPkValue()))) {
                    list.set(i, stored);
                    replaced = true;
                }
            }
            if (!replaced) {
                list.add(stored);
            }
        }
    }

    public static synchronized int delete(String entityNumber, QFilter... filters) {
        List<DynamicObject> list = rows.getOrDefault(EntityMetadataCache.tableOf(entityNumber), new ArrayList<>());
        int before = list.size();
        list.removeIf(row -> QFilter.matchAll(row, filters));
        return before - list.size();
    }

    private static void giveIds(DynamicObject row) {
        Object pk = row.getPkValue();
        if (pk instanceof Number && ((Number) pk).longValue() == 0L) {
            row.set("id", newId());
        }
        for (Object value : row.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    giveIds(entry);
                }
            }
        }
    }

    /** A deep copy: entry rows, references and multilingual texts are copied too. */
    public static DynamicObject copy(DynamicObject row) {
        DynamicObject copy = new DynamicObject(row.getDataEntityType());
        row.values().forEach((key, value) -> copy.values().put(key, copyValue(value, copy)));
        return copy;
    }

    /** A copy as a row of the given entity, which may share the row's table. */
    private static DynamicObject copy(DynamicObject row, String entityNumber) {
        if (row.getDataEntityType().getName().equals(entityNumber)) {
            return copy(row);
        }
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityNumber);
        DynamicObject copy = new DynamicObject(type);
        row.values().forEach((key, value) -> {
            type.register(key, value);
            copy.values().put(key, copyValue(value, copy));
        });
        return copy;
    }

    private static Object copyValue(Object value, DynamicObject parent) {
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(source.getDynamicObjectType(), parent);
            source.forEach(entry -> copy.add(copy(entry)));
            return copy;
        }
        if (value instanceof LocaleString) {
            LocaleString copy = new LocaleString();
            copy.putAll((LocaleString) value);
            return copy;
        }
        return value instanceof Date ? new Timestamp(((Date) value).getTime()) : value;
    }

    /** Rows sorted by "field [asc|desc], ..." and cut to the limit (a limit below 1 keeps all). */
    public static List<DynamicObject> order(List<DynamicObject> list, String orderBy, int limit) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            java.util.Comparator<DynamicObject> comparator = (a, b) -> 0;
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                java.util.Comparator<DynamicObject> one = (a, b) -> QFilter.compareValues(a.get(words[0]), b.get(words[0]));
                comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
            }
            list.sort(comparator);
        }
        return limit > 0 && list.size() > limit ? new ArrayList<>(list.subList(0, limit)) : list;
    }

    /**
     * Flat rows keyed by the selected field strings ("a.b", or the alias after it); a reference
     * gives its id; a field through an entry gives one row per entry row.
     */
    public static DynamicObjectCollection flat(String entityNumber, String selectFields, QFilter[] filters, String orderBy, int limit) {
        DynamicObjectType type = new DynamicObjectType(entityNumber);
        DynamicObjectCollection out = new DynamicObjectCollection(type, null);
        String[] fields = selectFields == null || selectFields.trim().isEmpty() ? new String[]{"id"} : selectFields.split(",");
        for (DynamicObject row : order(query(entityNumber, filters), orderBy, limit)) {
            String entry = null;
            for (String field : fields) {
                String path = field.trim().split("\\s+")[0];
                int dot = path.indexOf('.');
                if (dot > 0 && row.get(path.substring(0, dot)) instanceof Collection) {
                    entry = path.substring(0, dot);
                    break;
                }
            }
            List<DynamicObject> entries = entry == null ? null : row.getDynamicObjectCollection(entry);
            for (int i = 0; i < (entries == null || entries.isEmpty() ? 1 : entries.size()); i++) {
                DynamicObject flatRow = new DynamicObject(type);
                for (String field : fields) {
                    String[] words = field.trim().split("\\s+");
                    String path = words[0];
                    Object value;
                    if (entry != null && path.startsWith(entry + ".")) {
                        value = entries.isEmpty() ? null : entries.get(i).get(path.substring(entry.length() + 1));
                    } else {
                        value = row.get(path);
                    }
                    if (value instanceof DynamicObject) {
                        value = ((DynamicObject) value).getPkValue();
                    }
                    flatRow.set(words[words.length - 1], value);
                }
                out.add(flatRow);
            }
        }
        return out;
    }

    /** Flat rows as a data set. */
    public static kd.bos.algo.DataSet dataSet(DynamicObjectCollection flatRows) {
        List<Map<String, Object>> maps = new ArrayList<>();
        flatRows.forEach(row -> maps.add(row.values()));
        return new kd.bos.algo.DataSet(maps);
    }

    public static synchronized Object snapshot() {
        Map<String, List<DynamicObject>> copy = new LinkedHashMap<>();
        rows.forEach((entity, list) -> {
            List<DynamicObject> rowsCopy = new ArrayList<>();
            list.forEach(row -> rowsCopy.add(copy(row)));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        rows = (Map<String, List<DynamicObject>>) snapshot;
    }

    /**
     * Fills the store from a data file: {"entity_number": [{row}, ...], ...}; "$combos":
     * {"entity_number": {"field": {"value": "name", ...}}} makes those fields combo properties with those options.
     */
    public static synchronized void load(JSONObject data) {
        EntityMetadataCache.clear();
        rows = new LinkedHashMap<>();
        JSONObject combos = data.getJSONObject("$combos");
        if (combos != null) {
            combos.forEach((entity, fields) -> ((JSONObject) fields).forEach((field, items) -> {
                ComboProp combo = new ComboProp();
                combo.setName(field);
                ((JSONObject) items).forEach((value, name) -> combo.getComboItems().add(new ValueMapItem(value, new LocaleString(String.valueOf(name)))));
                EntityMetadataCache.getDataEntityType(entity).getProperties().add(combo);
            }));
        }
        for (Map.Entry<String, Object> entity : data.entrySet()) {
            if (entity.getKey().startsWith("$")) {
                continue;
            }
            List<DynamicObject> list = new ArrayList<>();
            for (Object row : (JSONArray) entity.getValue()) {
                list.add(toRow(EntityMetadataCache.getDataEntityType(entity.getKey()), (JSONObject) row));
            }
            rows.computeIfAbsent(EntityMetadataCache.tableOf(entity.getKey()), k -> new ArrayList<>()).addAll(list);
        }
    }

    private static DynamicObject toRow(DynamicObjectType type, JSONObject json) {
        DynamicObject row = new DynamicObject(type);
        json.forEach((key, value) -> {
            if (value instanceof JSONObject) {
                value = toRow(new DynamicObjectType(key), (JSONObject) value);
            } else if (value instanceof JSONArray && !((JSONArray) value).isEmpty()
                    && ((JSONArray) value).get(0) instanceof JSONObject) {
                DynamicObjectCollection entries = new DynamicObjectCollection(type.entryType(key), row);
                for (Object entry : (JSONArray) value) {
                    entries.add(toRow(entries.getDynamicObjectType(), (JSONObject) entry));
                }
                value = entries;
            } else if (value instanceof Integer) {
                value = ((Integer) value).longValue();
            } else if (value instanceof String) {
                value = date((String) value);
            }
            row.set(key, value);
            if (value instanceof Number && ((Number) value).longValue() > IDS.get() && "id".equals(key)) {
                IDS.set(((Number) value).longValue());
            }
        });
        return row;
    }

    private static Object date(String text) {
        // Only texts of exactly yyyy-MM-dd or yyyy-MM-dd HH:mm:ss become dates; any other text
        // stays a string, even in a field the platform would hold as a date.
        String format = text.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                : text.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        try {
            return format == null ? text : new SimpleDateFormat(format).parse(text);
        } catch (ParseException e) {
            return text;
        }
    }

    /** The store as JSON text. */
    public static synchronized String dump() {
        return toJson(rows);
    }

    /** Any value as JSON text; data entities as their maps, dates as yyyy-MM-dd[ HH:mm:ss]. */
    public static String toJson(Object value) {
        return JSON.toJSONString(plain(value), SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue);
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).values());
        }
        if (value instanceof kd.bos.form.FormShowParameter) {
            return value.toString();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), plain(v)));
            return map;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value)) {
                list.add(plain(item));
            }
            return list;
        }
        if (value instanceof Date) {
            String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            return text.endsWith(" 00:00:00") ? text.substring(0, 10) : text;
        }
        return value instanceof BigDecimal ? ((BigDecimal) value).stripTrailingZeros().toPlainString() : value;
    }
}
