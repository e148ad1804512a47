// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.report;

/** A cell style for a grid: taken and not kept (nothing here draws it). */
public class CellStyle {
    public CellStyle() { }
    public void setForeColor(String color) { }
    public void setFieldKey(String key) { }
    public void setRow(int row) { }
}
