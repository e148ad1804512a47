// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.util;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CollectionUtils {
    public static boolean isEmpty(Collection<?> c) { return false; }
    public static boolean isNotEmpty(Collection<?> c) { return false; }
}
