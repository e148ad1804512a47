// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class MessageBoxClosedEvent extends EventObject {
    public MessageBoxClosedEvent(Object source) { super(source); }
    public String getCallBackId() { return null; }
    public kd.bos.form.MessageBoxResult getResult() { return null; }
    public String getResultValue() { return null; }
}
