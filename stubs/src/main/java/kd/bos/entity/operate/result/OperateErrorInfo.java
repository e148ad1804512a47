// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.operate.result;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OperateErrorInfo implements kd.bos.entity.operate.result.IOperateInfo {
    public Object getPkValue() { return null; }
    public String getMessage() { return null; }
    public void setMessage(String message) { }
}
