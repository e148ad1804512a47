// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.context;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class RequestContext {
    public static kd.bos.context.RequestContext get() { return null; }
    public long getCurrUserId() { return 0L; }
    public long getOrgId() { return 0L; }
    public kd.bos.lang.Lang getLang() { return null; }
    public String getTenantId() { return null; }
    public String getAccountId() { return null; }
}
