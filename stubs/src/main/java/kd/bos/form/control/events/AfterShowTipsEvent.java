// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AfterShowTipsEvent extends EventObject {
    public AfterShowTipsEvent(Object source) { super(source); }
}
