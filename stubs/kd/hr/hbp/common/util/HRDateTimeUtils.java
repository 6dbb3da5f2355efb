// Stand-in for the host platform's HR date helper: day arithmetic and formats, delegating to commons-lang3 and java.time.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;

public class HRDateTimeUtils {
    /** 2999-12-31 at midnight, the open end of a validity range. */
    public static Date getSysMaxDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2999, Calendar.DECEMBER, 31);
        return calendar.getTime();
    }

    public static Date truncateDate(Date date) {
        return date == null ? null : DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date addDay(Date date, long days) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addDays(long days, Date date) {
        return add(date, Calendar.DATE, days);
    }

    public static Date addHour(Date date, long hours) {
        return add(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date getBeforeDay(Date date) {
        return add(date, Calendar.DATE, -1);
    }

    public static Date getNextDay(Date date) {
        return add(date, Calendar.DATE, 1);
    }

    private static Date add(Date date, int field, long amount) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, (int) amount);
        return calendar.getTime();
    }

    public static Date convertDate(long millis) {
        return new Date(millis);
    }

    /** Whole days ("d") or whole months ("m") from the first date to the second, by calendar day. */
    public static long dateDiff(String unit, Date from, Date to) {
        ChronoUnit chronoUnit = "d".equals(unit) ? ChronoUnit.DAYS : "m".equals(unit) ? ChronoUnit.MONTHS : null;
        if (chronoUnit == null) {
            throw new IllegalArgumentException("dateDiff unit " + unit);
        }
        ZoneId zone = ZoneId.systemDefault();
        return chronoUnit.between(from.toInstant().atZone(zone).toLocalDate(), to.toInstant().atZone(zone).toLocalDate());
    }

    /** Whether the first date falls on a later day than the second. */
    public static boolean dayAfter(Date date, Date other) {
        return truncateDate(date).after(truncateDate(other));
    }

    /** Whether the first date falls on an earlier day than the second. */
    public static boolean dayBefore(Date date, Date other) {
        return truncateDate(date).before(truncateDate(other));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : DateFormatUtils.format(date, pattern);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static Date parseDate(String text) throws ParseException {
        return DateUtils.parseDateStrictly(text, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }
}
