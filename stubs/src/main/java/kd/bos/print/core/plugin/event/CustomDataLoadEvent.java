// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.core.plugin.event;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CustomDataLoadEvent extends EventObject {
    public CustomDataLoadEvent(Object source) { super(source); }
    public kd.bos.print.core.data.datasource.CustomDataSource getDataSource() { return null; }
    public List<kd.bos.print.core.data.DataRowSet> getCustomDataRows() { return null; }
}
