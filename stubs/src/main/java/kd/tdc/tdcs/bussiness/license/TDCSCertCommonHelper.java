// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.license;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TDCSCertCommonHelper {
    public static Map<String, Object> verifyCertByPersonId(String appId, String entityName, List<Long> personIds) { return null; }
}
