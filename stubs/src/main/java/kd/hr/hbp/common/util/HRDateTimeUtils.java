// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRDateTimeUtils {
    public static int getYear(Date date) { return 0; }
    public static int getMonth(Date date) { return 0; }
    public static boolean dayAfter(Date a, Date b) { return false; }
    public static boolean dayBefore(Date a, Date b) { return false; }
    public static boolean dayEquals(Date a, Date b) { return false; }
    public static String format(Date date, String pattern) { return null; }
    public static Date truncateDate(Date date) { return null; }
    public static Date parseDate(String text) throws java.text.ParseException { return null; }
    public static Date parseDate(String text, String pattern) throws java.text.ParseException { return null; }
    public static Date addYear(Date date, int years) { return null; }
    public static Date addDay(Date date, int days) { return null; }
}
