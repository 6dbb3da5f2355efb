/*
 * Builds log text from rows, optionally keeping only some fields.
 */
package kd.hr.hlcm.common.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LogFilterUtil {

    private LogFilterUtil() {
    }

    /**
     * 只输出每行中给定的字段
     */
    public static String getLogStrForList(List<Map<String, Object>> rows, Set<String> keys) {
        // Builds copies of the rows, so the caller's maps are left unchanged.
        List<Map<String, Object>> kept = new ArrayList<>(rows.size());
        for (Map<String, Object> row : rows) {
            // The LinkedHashMap keeps fields in the order the given set iterates them.
            Map<String, Object> keptRow = new LinkedHashMap<>(keys.size());
            for (String key : keys) {
                // A key missing from a row is left out rather than printed as null; a key present
                // with a null value is printed.
                if (row.containsKey(key)) {
                    keptRow.put(key, row.get(key));
                }
            }
            kept.add(keptRow);
        }
        // Uses the List and Map toString formats. For example, "[{a=1}, {}]": a row with none of
        // the keys appears as {}.
        return kept.toString();
    }

    /**
     * Prints every field of every row.
     */
    public static String getLogStrForList(List<Map<String, Object>> rows) {
        return rows.toString();
    }
}
