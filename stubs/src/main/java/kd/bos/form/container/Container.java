// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.container;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class Container extends kd.bos.form.control.Control {
    public List<kd.bos.form.control.Control> getItems() { return null; }
}
