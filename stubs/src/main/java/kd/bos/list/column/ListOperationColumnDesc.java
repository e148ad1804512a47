// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list.column;

import kd.bos.entity.list.column.ColumnDesc;

/** A list's operation column; its packed value is the list of operation items. */
public class ListOperationColumnDesc extends ColumnDesc {
    private final String key;

    public ListOperationColumnDesc(String key) {
        super(key);
        this.key = key;
    }
    public String getKey() { return key; }
}
