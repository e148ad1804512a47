// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.data.field;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TextField {
    public TextField(String value) { }
}
