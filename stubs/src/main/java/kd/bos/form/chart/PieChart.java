// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

/** A pie chart: its series; the display settings are taken and not kept. */
public class PieChart extends Control {
    private final List<PieSeries> series = new ArrayList<>();

    public PieSeries createSeries(String name) {
        PieSeries pieSeries = new PieSeries(name);
        series.add(pieSeries);
        return pieSeries;
    }
    public List<PieSeries> getSeries() { return series; }
    public void setTitlePropValue(String prop, Object value) { }
    public void setShowTitle(boolean show) { }
    public void setShowLegend(boolean show) { }
    public void setLegendVertical(boolean vertical) { }
    public void setLegendPropValue(String prop, Object value) { }
    public void addProperty(String prop, Object value) { }
    public void addFuncPath(List<String> path) { }
    public void setShowTooltip(boolean show) { }
}
