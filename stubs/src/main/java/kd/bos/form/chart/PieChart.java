// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class PieChart extends Control {
    private final List<PieSeries> series = new ArrayList<>();
    private final Map<String, Object> titleProperties = new HashMap<>();
    private final Map<String, Object> legendProperties = new HashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private final List<List<String>> funcPaths = new ArrayList<>();
    private boolean showTitle;
    private boolean showLegend;
    private boolean legendVertical;
    private boolean showTooltip;

    public PieSeries createSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
        series.add(pieSeries);
        return pieSeries;
    }
    public List<PieSeries> getSeries() { return series; }
    public void setTitlePropValue(String prop, Object value) { titleProperties.put(prop, value); }
    public Map<String, Object> getTitleProperties() { return titleProperties; }
    public void setShowTitle(boolean show) { this.showTitle = show; }
    public boolean isShowTitle() { return showTitle; }
    public void setShowLegend(boolean show) { this.showLegend = show; }
    public boolean isShowLegend() { return showLegend; }
    public void setLegendVertical(boolean vertical) { this.legendVertical = vertical; }
    public boolean isLegendVertical() { return legendVertical; }
    public void setLegendPropValue(String prop, Object value) { legendProperties.put(prop, value); }
    public Map<String, Object> getLegendProperties() { return legendProperties; }
    public void addProperty(String prop, Object value) { properties.put(prop, value); }
    public Map<String, Object> getProperties() { return properties; }
    public void addFuncPath(List<String> path) { funcPaths.add(path); }
    public List<List<String>> getFuncPaths() { return funcPaths; }
    public void setShowTooltip(boolean show) { this.showTooltip = show; }
    public boolean isShowTooltip() { return showTooltip; }
}
