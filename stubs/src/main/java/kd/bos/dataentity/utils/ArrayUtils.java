// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.utils;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ArrayUtils {
    public static boolean isEmpty(Object[] array) { return false; }
    public static boolean isNotEmpty(Object[] array) { return false; }
}
