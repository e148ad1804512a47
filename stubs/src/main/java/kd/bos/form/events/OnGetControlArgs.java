// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OnGetControlArgs extends EventObject {
    public OnGetControlArgs(Object source) { super(source); }
    public String getKey() { return null; }
    public void setControl(kd.bos.form.control.Control control) { }
}
