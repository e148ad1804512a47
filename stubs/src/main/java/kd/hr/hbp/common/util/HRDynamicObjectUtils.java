// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRDynamicObjectUtils {
    public static void copy(kd.bos.dataentity.entity.DynamicObject source, kd.bos.dataentity.entity.DynamicObject target) { }
    public static Map<String, Object> convertDynamicObjectToMap(kd.bos.dataentity.entity.DynamicObject obj) { return null; }
}
