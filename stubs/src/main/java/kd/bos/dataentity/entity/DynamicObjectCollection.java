// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

import java.util.ArrayList;

/** The rows of an entry: a list of data objects of the entry's type, belonging to a parent. */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private static final long serialVersionUID = 1L;
    private DynamicObjectType type;
    private Object parent;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
        this.parent = parent;
    }

    /** Appends and returns a new row of the entry's type. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(getDynamicObjectType());
        row.setParent(parent instanceof DynamicObject ? (DynamicObject) parent : null);
        add(row);
        return row;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (type == null) {
            type = new DynamicObjectType();
        }
        return type;
    }

    public Object getParent() {
        return parent;
    }

    /** Binds a collection set on a data object to that object's entry. */
    void adopt(DynamicObjectType entryType, DynamicObject owner) {
        if (type == null || type.getName() == null) {
            type = entryType;
        }
        if (parent == null) {
            parent = owner;
        }
        for (DynamicObject row : this) {
            if (row != null) {
                row.adoptAsRow(type, owner);
            }
        }
    }
}
