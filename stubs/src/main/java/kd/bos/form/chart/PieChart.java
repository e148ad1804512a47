// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PieChart extends kd.bos.form.control.Control {
    public kd.bos.form.chart.PieSeries createSeries(String name) { return null; }
    public void setTitlePropValue(String prop, Object value) { }
    public void setShowTitle(boolean show) { }
    public void setShowLegend(boolean show) { }
    public void setLegendVertical(boolean vertical) { }
    public void setLegendPropValue(String prop, Object value) { }
    public void addProperty(String prop, Object value) { }
    public void addFuncPath(List<String> path) { }
    public void setShowTooltip(boolean show) { }
}
