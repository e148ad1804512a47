// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Date helpers; day comparisons ignore the time of day. */
public class HRDateTimeUtils {
    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    /** The month, 1 to 12. */
    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static boolean dayAfter(Date a, Date b) {
        return a != null && b != null && truncateDate(a).after(truncateDate(b));
    }

    public static boolean dayBefore(Date a, Date b) {
        return a != null && b != null && truncateDate(a).before(truncateDate(b));
    }

    public static boolean dayEquals(Date a, Date b) {
        return a != null && b != null && truncateDate(a).equals(truncateDate(b));
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The date at 00:00:00.000. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** yyyy-MM-dd, or yyyy-MM-dd HH:mm:ss for a longer text. */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            return null;
        }
        return parseDate(text, text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return text == null ? null : new SimpleDateFormat(pattern).parse(text.trim());
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    private static Date add(Date date, int field, int amount) {
        if (date == null) {
            return null;
        }
        Calendar c = calendar(date);
        c.add(field, amount);
        return c.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
