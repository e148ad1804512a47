// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** A field of a form's data, by name, as events name it. */
public class FieldProperty implements IDataEntityProperty {
    private final String name;

    public FieldProperty(String name) { this.name = name; }
    @Override public String getName() { return name; }
    @Override public Object getValue(Object dataEntity) { return ((DynamicObject) dataEntity).get(name); }
    @Override public String toString() { return name; }
}
