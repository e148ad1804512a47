// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.property;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class EntryProp implements kd.bos.dataentity.metadata.IDataEntityProperty {
    public String getName() { return null; }
    public Object getValue(Object dataEntity) { return null; }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicCollectionItemPropertyType() { return null; }
}
