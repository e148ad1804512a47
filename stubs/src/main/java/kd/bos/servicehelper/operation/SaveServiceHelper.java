// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.operation;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class SaveServiceHelper {
    public static Object[] save(kd.bos.dataentity.entity.DynamicObject[] dataEntities) { return null; }
    public static void update(kd.bos.dataentity.entity.DynamicObject dataEntity) { }
}
