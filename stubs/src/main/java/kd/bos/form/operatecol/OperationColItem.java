// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.operatecol;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OperationColItem {
    public String getOperationKey() { return null; }
    public void setVisible(boolean visible) { }
    public void setLocked(boolean locked) { }
}
