// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BasedataEdit extends kd.bos.form.field.FieldEdit {
    public void addBeforeF7SelectListener(kd.bos.form.field.events.BeforeF7SelectListener listener) { }
    public void click() { }
    public boolean isF7Click() { return false; }
}
