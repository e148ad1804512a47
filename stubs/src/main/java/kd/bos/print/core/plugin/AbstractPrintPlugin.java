// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.plugin;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class AbstractPrintPlugin {
    public AbstractPrintPlugin() { }
    public Map<String, Object> getExtParam() { return null; }
    public void loadCustomData(kd.bos.print.core.plugin.event.CustomDataLoadEvent e) { }
}
