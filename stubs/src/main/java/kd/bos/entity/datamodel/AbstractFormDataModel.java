// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {
    /** Adds one entry row per row of the setter, filled with its values, without change events. */
    public abstract void batchCreateNewEntryRow(String entryKey, TableValueSetter setter);

    /** The entry's rows (the same as {@link #getEntryEntity(String)}). */
    public DynamicObjectCollection getEntityEntity(String entryKey) { return getEntryEntity(entryKey); }
}
