// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** Packs one cell: the source is the column, the row data the list row. */
public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private DynamicObject rowData;
    private int rowIndex;
    private Object formatValue;

    public PackageDataEvent(Object source) { super(source); }
    public PackageDataEvent(Object source, DynamicObject rowData, int rowIndex, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.rowIndex = rowIndex;
        this.formatValue = formatValue;
    }
    public DynamicObject getRowData() { return rowData; }
    public int getRowIndex() { return rowIndex; }
    public Object getFormatValue() { return formatValue; }
    public void setFormatValue(Object value) { this.formatValue = value; }
}
