// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.chart;

public class Label {
    public Label() { }
    public void setShow(boolean show) { }
}
