// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BusinessDataServiceHelper {
    public static Map<Object, kd.bos.dataentity.entity.DynamicObject> loadFromCache(Object[] pkIds, String entityName) { return null; }
}
