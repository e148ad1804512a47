// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.util;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRDyObjectPropUtil {
    public static Long getId(kd.bos.dataentity.entity.DynamicObject obj) { return null; }
    public static String getName(kd.bos.dataentity.entity.DynamicObject obj) { return null; }
    public static String getString(kd.bos.dataentity.entity.DynamicObject obj, String prop) { return null; }
}
