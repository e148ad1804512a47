// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PreOpenFormEventArgs extends EventObject {
    public PreOpenFormEventArgs(Object source) { super(source); }
    public kd.bos.form.FormShowParameter getFormShowParameter() { return null; }
    public void setCancel(boolean cancel) { }
    public void setCancelMessage(String msg) { }
}
