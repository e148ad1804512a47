// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ChangeData {
    public Object getNewValue() { return null; }
    public Object getOldValue() { return null; }
    public int getRowIndex() { return 0; }
    public kd.bos.dataentity.entity.DynamicObject getDataEntity() { return null; }
}
