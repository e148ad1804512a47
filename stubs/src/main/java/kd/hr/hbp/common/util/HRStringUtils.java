// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRStringUtils {
    public static boolean isEmpty(String s) { return false; }
    public static boolean isNotEmpty(String s) { return false; }
    public static boolean isBlank(String s) { return false; }
    public static boolean equals(String a, String b) { return false; }
}
