// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.log;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class LogServiceHelper {
    public static void addLog(kd.bos.log.api.AppLogInfo info) { }
    public static void addLog(kd.bos.form.IFormView view, String opName, String opDescription) { }
}
