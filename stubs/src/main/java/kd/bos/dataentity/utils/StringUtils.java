// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.utils;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class StringUtils {
    public static boolean isBlank(CharSequence s) { return false; }
    public static boolean isNotBlank(CharSequence s) { return false; }
    public static boolean isNotEmpty(CharSequence s) { return false; }
    public static String join(Object[] array, String separator) { return null; }
    public static boolean equals(String a, String b) { return false; }
}
