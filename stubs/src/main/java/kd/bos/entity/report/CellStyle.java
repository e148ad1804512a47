// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.report;

public class CellStyle {
    private String foreColor;
    private String fieldKey;
    private int row;

    public CellStyle() { }
    public void setForeColor(String color) { this.foreColor = color; }
    public String getForeColor() { return foreColor; }
    public void setFieldKey(String key) { this.fieldKey = key; }
    public String getFieldKey() { return fieldKey; }
    public void setRow(int row) { this.row = row; }
    public int getRow() { return row; }
}
