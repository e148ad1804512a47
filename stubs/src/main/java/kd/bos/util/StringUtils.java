// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.util;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class StringUtils {
    public static boolean isEmpty(String s) { return false; }
    public static boolean isNotEmpty(String s) { return false; }
}
