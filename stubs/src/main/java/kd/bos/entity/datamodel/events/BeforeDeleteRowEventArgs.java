// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeDeleteRowEventArgs extends EventObject {
    public BeforeDeleteRowEventArgs(Object source) { super(source); }
    public Map<String, Object> getVarMap() { return null; }
    public int[] getRowIndexs() { return null; }
    public void setCancel(boolean cancel) { }
}
