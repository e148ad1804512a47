// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PieSeries {
    public void addData(String name, Number value) { }
    public void setRadius(String inner, String outer) { }
    public void setCenter(String x, String y) { }
    public void setLabel(kd.bos.form.chart.Label label) { }
    public void setPropValue(String prop, Object value) { }
}
