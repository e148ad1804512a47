// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.ext.form.control;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AnchorControl extends kd.bos.form.control.Control {
    public void setHighlight(boolean highlight) { }
    public void addItems(List<kd.bos.entity.AnchorItems> items) { }
}
