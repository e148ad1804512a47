// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;

import java.util.LinkedHashMap;
import java.util.Map;

/** A series of a pie chart: its data; the display settings are taken and not kept. */
public class PieSeries {
    private final Map<String, Number> data = new LinkedHashMap<>();

    public PieSeries(String name) { }
    public void addData(String name, Number value) { data.put(name, value); }
    public Map<String, Number> getData() { return data; }
    public void setRadius(String inner, String outer) { }
    public void setCenter(String x, String y) { }
    public void setLabel(Label label) { }
    public void setPropValue(String prop, Object value) { }
}
