// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import java.util.ArrayList;

/** The rows of an entry: a list of data objects of the entry's type. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;

    public DynamicObjectCollection() {
    }

    /** {@code parent}: the object whose entry this is (not kept: nothing here reads it back). */
    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
    }

    /** Appends and returns a new row of the entry's type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getDynamicObjectType());
        add(row);
        return row;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (type == null) {
            type = new DynamicObjectType();
        }
        return type;
    }

    /** Binds a collection set on a data object to that object's entry. */
    void adopt(DynamicObjectType entryType) {
        if (type == null || type.getName() == null) {
            type = entryType;
        }
        for (DynamicObject row : this) {
            if (row != null) {
                row.adoptAsRow(type);
            }
        }
    }
}
