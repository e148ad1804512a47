// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class QueryServiceHelper {
    public static kd.bos.dataentity.entity.DynamicObject queryOne(String entityName, String selectFields, kd.bos.orm.query.QFilter[] filters) { return null; }
}
