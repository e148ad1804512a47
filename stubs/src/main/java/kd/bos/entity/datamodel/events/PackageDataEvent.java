// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PackageDataEvent extends EventObject {
    public PackageDataEvent(Object source) { super(source); }
    public kd.bos.dataentity.entity.DynamicObject getRowData() { return null; }
    public Object getFormatValue() { return null; }
    public void setFormatValue(Object value) { }
}
