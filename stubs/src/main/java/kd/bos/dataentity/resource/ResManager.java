// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.resource;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) { return null; }
}
