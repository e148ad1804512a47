// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.user;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class UserServiceHelper {
    public static kd.bos.dataentity.entity.DynamicObject getCurrentUser(String selectFields) { return null; }
    public static long getCurrentUserId() { return 0L; }
}
