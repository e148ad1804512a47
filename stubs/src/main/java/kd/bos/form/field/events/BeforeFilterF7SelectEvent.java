// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeFilterF7SelectEvent extends EventObject {
    public BeforeFilterF7SelectEvent(Object source) { super(source); }
    public String getFieldName() { return null; }
    public void addCustomQFilter(kd.bos.orm.query.QFilter filter) { }
}
