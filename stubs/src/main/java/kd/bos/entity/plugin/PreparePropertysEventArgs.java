// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PreparePropertysEventArgs extends EventObject {
    public PreparePropertysEventArgs(Object source) { super(source); }
    public List<String> getFieldKeys() { return null; }
    public void setFieldKeys(List<String> keys) { }
}
