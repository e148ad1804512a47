// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

/** Raised before entry rows are deleted; the var map holds {@code entryProp.name} = the entry key. */
public class BeforeDeleteRowEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> varMap = new HashMap<>();
    private int[] rowIndexs = new int[0];
    private boolean cancel;

    public BeforeDeleteRowEventArgs(Object source, String entryKey, int[] rowIndexs) {
        super(source);
        varMap.put("entryProp.name", entryKey);
        this.rowIndexs = rowIndexs;
    }
    public Map<String, Object> getVarMap() { return varMap; }
    public int[] getRowIndexs() { return rowIndexs; }
    public void setCancel(boolean cancel) { this.cancel = cancel; }
    public boolean isCancel() { return cancel; }
}
