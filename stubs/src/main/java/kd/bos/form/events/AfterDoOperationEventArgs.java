// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;

/** Raised after an operation invoked from a view; the source is the operate. */
public class AfterDoOperationEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private String operateKey;
    private OperationResult operationResult;

    public AfterDoOperationEventArgs(Object source, String operateKey, OperationResult operationResult) {
        super(source);
        this.operateKey = operateKey;
        this.operationResult = operationResult;
    }
    public String getOperateKey() { return operateKey; }
    public OperationResult getOperationResult() { return operationResult; }
}
