// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.orm.query;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
