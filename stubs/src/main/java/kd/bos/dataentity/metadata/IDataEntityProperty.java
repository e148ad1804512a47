// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty extends IMetadata {
    String getName();

    Object getValue(Object dataEntity);

    /** Position of the property in its type; -1 where the property belongs to no type. */
    default int getOrdinal() {
        return -1;
    }
}
