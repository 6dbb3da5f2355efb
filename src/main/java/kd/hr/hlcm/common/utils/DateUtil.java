/*
 * Date helpers: overlap of two periods, the display masks of contract date fields, and formatting.
 */
package kd.hr.hlcm.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DateUtil {
    private static final String DATE_MASK = "yyyy-MM-dd";

    private DateUtil() {
    }

    /**
     * 两个日期区间是否有交集（含端点）；缺开始日期视为无下限，缺结束日期视为无上限
     */
    public static boolean isInterSection(Date start1, Date end1, Date start2, Date end2) {
        // Two periods overlap when neither starts after the other ends. Because the test uses
        // !after, a period ending on the same day another starts still counts as overlapping. A
        // null bound is treated as open.
        return (start1 == null || end2 == null || !start1.after(end2))
                && (start2 == null || end1 == null || !start2.after(end1));
    }

    /**
     * 实体日期字段的显示格式：合同各日期字段均精确到日
     */
    public static Map<String, String> getTimeMask(String entityNumber, List<String> fields) {
        // Every listed field maps to "yyyy-MM-dd". A repeated field gives a single entry, and an
        // empty list gives an empty map.
        Map<String, String> masks = new HashMap<>(fields.size());
        for (String field : fields) {
            masks.put(field, DATE_MASK);
        }
        return masks;
    }

    /**
     * 按格式输出日期，无日期时为空串，无格式时按年月日
     */
    public static String formatDateByMask(Date date, String mask) {
        // Builds a new SimpleDateFormat on each call, so no formatter state is shared between
        // threads. Locale.ROOT keeps the output independent of the default locale.
        return date == null ? "" : new SimpleDateFormat(mask == null ? DATE_MASK : mask, Locale.ROOT).format(date);
    }
}
