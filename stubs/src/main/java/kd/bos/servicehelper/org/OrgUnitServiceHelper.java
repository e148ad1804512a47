// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.org;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() { return 0L; }
    public static Map<String, Object> getTreeRootNodeMapById(kd.bos.org.model.OrgTreeParam param) { return null; }
}
