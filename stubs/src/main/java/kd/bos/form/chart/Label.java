// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class Label {
    public Label() { }
    public void setShow(boolean show) { }
}
