// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.metadata.dynamicobject;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class DynamicObjectType implements kd.bos.dataentity.metadata.IDataEntityType {
    public String getName() { return null; }
    public kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection getProperties() { return null; }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty(String name) { return null; }
}
