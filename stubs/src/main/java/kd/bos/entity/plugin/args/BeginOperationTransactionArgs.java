// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin.args;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Carries the data entities of the operation (those that passed validation).
 */
public class BeginOperationTransactionArgs extends EventObject {
    private final DynamicObject[] dataEntities;

    public BeginOperationTransactionArgs(Object source, DynamicObject[] dataEntities) {
        super(source);
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }
}
