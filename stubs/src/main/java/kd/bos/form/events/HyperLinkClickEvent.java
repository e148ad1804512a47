// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HyperLinkClickEvent extends EventObject {
    public HyperLinkClickEvent(Object source) { super(source); }
    public String getFieldName() { return null; }
    public int getRowIndex() { return 0; }
}
