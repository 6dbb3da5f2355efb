// Stand-in for the host platform's query filter, evaluated in memory on a row: =, !=, <>, >, >=,
// <, <=, in, not in, like, is null, is not null, and/or, dotted paths through references and
// entries. A field the row lacks counts as its default (0 or empty text) for = and in; a missing
// value (no field, no entry rows, a null date) fails !=, <>, >, >=, < and <=, as NULL does in the database.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public Object getValue() {
        return value;
    }

    /** Whether all the filters hold for the row (null filters are skipped). */
    public static boolean matchAll(DynamicObject row, QFilter... filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        // A property of "1" passes every row whatever the operator and value, so a filter written
        // as 1 = 0 matches every row here, though in SQL it matches nothing.
        if ("1".equals(property) || property == null) {
            return true;
        }
        List<Object> found = resolve(row, property);
        if (found.isEmpty()) {
            found = Collections.singletonList(null);
        }
        for (Object one : found) {
            if (testValue(plain(one))) {
                return true;
            }
        }
        return false;
    }

    private boolean testValue(Object actual) {
        switch (cp) {
            case "is null":
                return actual == null || "".equals(actual) || Long.valueOf(0L).equals(number(actual));
            case "is not null":
                return !(actual == null || "".equals(actual) || Long.valueOf(0L).equals(number(actual)));
            case "in":
                return in(actual);
            case "not in":
                return !in(actual);
            case "like":
            case "ftlike":
                // Both like and ftlike become a regular expression matched against the whole text
                // here, case-sensitively, rather than a database like or a full-text search.
                String pattern = String.valueOf(value).replace("%", ".*").replace("_", ".");
                return actual != null && actual.toString().matches("(?s)" + pattern);
            default:
                break;
        }
        if (actual == null && !"=".equals(cp)) {
            // as in the database, an order or inequality comparison with a missing value (NULL) does not hold
            return false;
        }
        int compared = compare(actual, plain(value));
        switch (cp) {
            case "=":
                return compared == 0;
            case "!=":
            case "<>":
                return compared != 0;
            case ">":
                return compared > 0;
            case ">=":
                return compared >= 0;
            case "<":
                return compared < 0;
            case "<=":
                return compared <= 0;
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private boolean in(Object actual) {
        for (Object one : values(value)) {
            if (compare(actual, plain(one)) == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> values(Object value) {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /** Compares two field values for ordering. */
    public static int compareValues(Object a, Object b) {
        return compare(plain(a), plain(b));
    }

    /** Compares a row value with a filter value; a missing row value is its type's default. */
    static int compare(Object actual, Object expected) {
        if (actual == null && expected instanceof Number) {
            actual = 0L;
        }
        if (actual == null && expected instanceof String) {
            actual = "";
        }
        if (actual == null || expected == null) {
            return actual == expected ? 0 : actual == null ? -1 : 1;
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(expected);
        if (a != null && b != null && (actual instanceof Number || expected instanceof Number)) {
            return a.compareTo(b);
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        // Text is ordered by Java's UTF-16 code units, which can differ from the database's
        // collation, for instance in letter case or in Chinese text.
        return actual.toString().compareTo(expected.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        try {
            return value instanceof String ? new BigDecimal(((String) value).trim()) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof java.time.LocalDate) {
            return java.sql.Date.valueOf((java.time.LocalDate) value);
        }
        return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : value;
    }

    /** The values at a dotted path, one for each entry row that the path crosses. */
    public static List<Object> resolve(DynamicObject row, String path) {
        List<Object> out = new ArrayList<>();
        walk(row, path.trim(), out);
        return out;
    }

    private static void walk(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            for (Object item : (Collection<?>) current) {
                walk(item, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            if (current instanceof Number && "id".equals(path)) {
                out.add(current);
            }
            return;
        }
        DynamicObject row = (DynamicObject) current;
        int dot = path.indexOf('.');
        if (dot < 0 || row.values().containsKey(path)) {
            Object value = row.get(path);
            if (value instanceof Collection) {
                out.addAll((Collection<?>) value);
            } else {
                out.add(value);
            }
            return;
        }
        Object head = row.get(path.substring(0, dot));
        if (head != null) {
            walk(head, path.substring(dot + 1), out);
        }
    }

    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return text.toString();
    }
}
