// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.db.tx;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TX {
    public static kd.bos.db.tx.TXHandle required() { return null; }
}
