// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control.events;

import java.util.EventObject;

public class CellClickEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private String fieldKey;
    private int row;

    public CellClickEvent(Object source, String fieldKey, int row) {
        super(source);
        this.fieldKey = fieldKey;
        this.row = row;
    }
    public String getFieldKey() { return fieldKey; }
    public int getRow() { return row; }
}
