// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.login.utils;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class DateUtils {
    public static String formatDate(Date date) { return null; }
}
