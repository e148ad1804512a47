// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Change flags of one data object: changed, dirty, push-changed (a flag per property is taken and not kept). */
public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean bizChanged;
    private boolean dirty;
    private boolean pushChanged;

    public void setBizChanged(boolean changed) {
        this.bizChanged = changed;
    }

    public void setBizChanged(int ordinal, boolean changed) {
    }

    public boolean isBizChanged() {
        return bizChanged;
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
