// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PieSeries {
    private final String name;
    private final Map<String, Number> data = new LinkedHashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private String[] radius;
    private String[] center;
    private Label label;

    public PieSeries(String name) { this.name = name; }
    public String getName() { return name; }
    public void addData(String name, Number value) { data.put(name, value); }
    public Map<String, Number> getData() { return data; }
    public void setRadius(String inner, String outer) { radius = new String[] {inner, outer}; }
    public String[] getRadius() { return radius; }
    public void setCenter(String x, String y) { center = new String[] {x, y}; }
    public String[] getCenter() { return center; }
    public void setLabel(Label label) { this.label = label; }
    public Label getLabel() { return label; }
    public void setPropValue(String prop, Object value) { properties.put(prop, value); }
    public Map<String, Object> getProperties() { return properties; }
}
