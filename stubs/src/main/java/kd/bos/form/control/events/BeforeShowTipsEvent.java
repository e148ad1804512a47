// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeShowTipsEvent extends EventObject {
    public BeforeShowTipsEvent(Object source) { super(source); }
    public void setCancel(boolean cancel) { }
    public kd.bos.form.FormShowParameter getFormshowParameter() { return null; }
    public void setFormshowParameter(kd.bos.form.FormShowParameter parameter) { }
}
