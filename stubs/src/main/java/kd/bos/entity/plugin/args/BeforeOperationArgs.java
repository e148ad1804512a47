// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.plugin.args;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeOperationArgs extends EventObject {
    public BeforeOperationArgs(Object source) { super(source); }
    public kd.bos.dataentity.entity.DynamicObject[] getDataEntities() { return null; }
    public void setCancel(boolean cancel) { }
    public String getOperationKey() { return null; }
}
