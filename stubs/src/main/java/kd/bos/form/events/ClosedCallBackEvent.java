// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ClosedCallBackEvent extends EventObject {
    public ClosedCallBackEvent(Object source) { super(source); }
    public String getActionId() { return null; }
    public Object getReturnData() { return null; }
}
