// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin.args;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Raised before the operation's transaction; a plug-in may cancel the operation here.
 */
public class BeforeOperationArgs extends EventObject {
    private final String operationKey;
    private final DynamicObject[] dataEntities;
    private boolean cancel;

    public BeforeOperationArgs(Object source, String operationKey, DynamicObject[] dataEntities) {
        super(source);
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCancel() {
        return cancel;
    }

    public String getOperationKey() {
        return operationKey;
    }
}
