// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CustomEventArgs extends EventObject {
    public CustomEventArgs(Object source) { super(source); }
    public String getEventName() { return null; }
    public String getEventArgs() { return null; }
}
