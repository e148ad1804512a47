// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AppMenuInfo {
    public String getFormId() { return null; }
    public kd.bos.dataentity.entity.LocaleString getName() { return null; }
}
