// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.business.servicehelper;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class HRMServiceHelper {
    public static Object invokeHRMPService(String cloudId, String serviceName, String methodName, Object[] params) { return null; }
}
