// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OperateOption {
    public static kd.bos.dataentity.OperateOption create() { return null; }
    public String getVariableValue(String name) { return null; }
    public String getVariableValue(String name, String defaultValue) { return null; }
    public void setVariableValue(String name, String value) { }
    public boolean containsVariable(String name) { return false; }
}
