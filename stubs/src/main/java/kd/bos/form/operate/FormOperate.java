// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.operate;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class FormOperate extends kd.bos.form.operate.AbstractOperate {
    public kd.bos.dataentity.entity.ILocaleString getOperateName() { return null; }
}
