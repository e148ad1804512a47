// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** An entry inside an entry row. */
public class SubEntryProp extends EntryProp {
    private static final long serialVersionUID = 1L;

    public SubEntryProp(String name, int ordinal, DynamicObjectType itemType) {
        super(name, ordinal, itemType);
    }
}
