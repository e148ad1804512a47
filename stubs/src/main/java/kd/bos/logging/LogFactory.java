// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.logging;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class LogFactory {
    public static kd.bos.logging.Log getLog(Class<?> clazz) { return null; }
}
