// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.operate.result;

/**
 * One validation error: the pk of the data entity it belongs to and its message.
 */
public class OperateErrorInfo implements IOperateInfo {
    private Object pkValue;
    private String message;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(Object pkValue, String message) {
        this.pkValue = pkValue;
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return pkValue;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return pkValue + ": " + message;
    }
}
