// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.property;

import java.io.Serializable;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry of a bill: a collection property whose rows have their own type. */
public class EntryProp implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int ordinal;
    private final DynamicObjectType itemType;

    public EntryProp(String name, int ordinal, DynamicObjectType itemType) {
        this.name = name;
        this.ordinal = ordinal;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public Object getValue(Object dataEntity) {
        return ((DynamicObject) dataEntity).getDynamicObjectCollection(name);
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    @Override
    public String toString() {
        return name;
    }
}
