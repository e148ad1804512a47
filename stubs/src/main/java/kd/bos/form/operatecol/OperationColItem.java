// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.operatecol;

/** One operation link of an operation column cell. */
public class OperationColItem {
    private final String operationKey;
    private boolean visible = true;

    public OperationColItem(String operationKey) { this.operationKey = operationKey; }
    public String getOperationKey() { return operationKey; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public void setLocked(boolean locked) { }
}
