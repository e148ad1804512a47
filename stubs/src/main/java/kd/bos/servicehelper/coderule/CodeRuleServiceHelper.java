// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.coderule;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CodeRuleServiceHelper {
    public static String readNumber(String entityName, kd.bos.dataentity.entity.DynamicObject dataEntity, String orgId) { return null; }
    public static String getNumber(String entityName, kd.bos.dataentity.entity.DynamicObject dataEntity, String orgId) { return null; }
}
