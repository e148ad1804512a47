// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CloneUtils {
    public CloneUtils(boolean onlyDbProperty, boolean clearPrimaryKeyValue) { }
    public Object clone(kd.bos.dataentity.entity.DataEntityBase dataEntity) { return null; }
}
