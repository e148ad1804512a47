// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AppMetadataCache {
    public static kd.bos.entity.AppInfo getAppInfo(String appNumber) { return null; }
    public static kd.bos.entity.AppMenuInfo getAppMenuInfo(String appId, String menuId) { return null; }
}
