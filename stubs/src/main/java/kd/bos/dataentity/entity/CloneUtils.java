// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

/** Deep copies of data objects, optionally without their primary keys (the bill's and its entry rows'). */
public class CloneUtils {
    private final boolean clearPrimaryKeyValue;

    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        this.clearPrimaryKeyValue = clearPrimaryKeyValue;
    }

    public Object clone(DataEntityBase dataEntity) {
        DynamicObject copy = DynamicObjects.deepCopy((DynamicObject) dataEntity, null);
        if (clearPrimaryKeyValue) {
            DynamicObjects.clearIds(copy);
        }
        return copy;
    }
}
