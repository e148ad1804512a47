// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/** Packs one cell: the source is the column, the row data the list row. */
public class PackageDataEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private DynamicObject rowData;
    private Object formatValue;

    public PackageDataEvent(Object source, DynamicObject rowData, Object formatValue) {
        super(source);
        this.rowData = rowData;
        this.formatValue = formatValue;
    }
    public DynamicObject getRowData() { return rowData; }
    public Object getFormatValue() { return formatValue; }
    public void setFormatValue(Object value) { this.formatValue = value; }
}
