// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.permission;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PermissionServiceHelper {
    public static boolean checkPermission(long userId, String orgViewType, String entityNumber, String permItemId) { return false; }
    public static boolean isSuperUser(long userId) { return false; }
    public static kd.bos.permission.api.HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String entityNumber, String permItemId) { return null; }
}
