// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.operate;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class AbstractOperate {
    public String getOperateKey() { return null; }
    public kd.bos.dataentity.OperateOption getOption() { return null; }
    public kd.bos.form.IFormView getView() { return null; }
}
