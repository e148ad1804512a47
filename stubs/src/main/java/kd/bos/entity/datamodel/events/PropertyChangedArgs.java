// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PropertyChangedArgs extends EventObject {
    public PropertyChangedArgs(Object source) { super(source); }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() { return null; }
    public kd.bos.entity.datamodel.events.ChangeData[] getChangeSet() { return null; }
}
