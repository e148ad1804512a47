// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.entity.DynamicObject;

/** One changed value: the row index (-1 for a head field), the changed object, old and new value. */
public class ChangeData {
    private final int rowIndex;
    private final DynamicObject dataEntity;
    private final Object oldValue;
    private final Object newValue;

    public ChangeData(int rowIndex, DynamicObject dataEntity, Object oldValue, Object newValue) {
        this.rowIndex = rowIndex;
        this.dataEntity = dataEntity;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }
    public Object getNewValue() { return newValue; }
    public Object getOldValue() { return oldValue; }
    public int getRowIndex() { return rowIndex; }
    public DynamicObject getDataEntity() { return dataEntity; }
}
