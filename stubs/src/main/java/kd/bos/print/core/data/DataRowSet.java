// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.data;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class DataRowSet {
    public DataRowSet() { }
    public void put(String key, kd.bos.print.core.data.field.TextField field) { }
}
