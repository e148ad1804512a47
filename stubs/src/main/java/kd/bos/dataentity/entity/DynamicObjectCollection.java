// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class DynamicObjectCollection extends ArrayList<kd.bos.dataentity.entity.DynamicObject> {
    public DynamicObjectCollection() { }
    public DynamicObjectCollection(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object parent) { }
    public kd.bos.dataentity.entity.DynamicObject addNew() { return null; }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDynamicObjectType() { return null; }
}
