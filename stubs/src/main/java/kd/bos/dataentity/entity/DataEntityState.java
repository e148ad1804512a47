// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Change flags of one data object: changed, dirty, push-changed, and changed per property ordinal. */
public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean bizChanged;
    private boolean dirty;
    private boolean pushChanged;
    private final Map<Integer, Boolean> bizChangedByOrdinal = new HashMap<>();

    public void setBizChanged(boolean changed) {
        this.bizChanged = changed;
        bizChangedByOrdinal.replaceAll((ordinal, flag) -> changed);
    }

    public void setBizChanged(int ordinal, boolean changed) {
        bizChangedByOrdinal.put(ordinal, changed);
    }

    public boolean isBizChanged() {
        return bizChanged;
    }

    /** Whether the property at {@code ordinal} is changed; a property never marked follows the object. */
    public boolean isBizChanged(int ordinal) {
        return bizChangedByOrdinal.getOrDefault(ordinal, bizChanged);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setPushChanged(boolean changed) {
        this.pushChanged = changed;
    }

    public boolean isPushChanged() {
        return pushChanged;
    }
}
