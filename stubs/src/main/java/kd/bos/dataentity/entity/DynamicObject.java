// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class DynamicObject extends kd.bos.dataentity.entity.DataEntityBase {
    public DynamicObject() { }
    public DynamicObject(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type) { }
    public Object get(String name) { return null; }
    public Object get(kd.bos.dataentity.metadata.IDataEntityProperty property) { return null; }
    public void set(String name, Object value) { }
    public String getString(String name) { return null; }
    public long getLong(String name) { return 0L; }
    public int getInt(String name) { return 0; }
    public boolean getBoolean(String name) { return false; }
    public BigDecimal getBigDecimal(String name) { return null; }
    public Date getDate(String name) { return null; }
    public kd.bos.dataentity.entity.DynamicObject getDynamicObject(String name) { return null; }
    public kd.bos.dataentity.entity.DynamicObjectCollection getDynamicObjectCollection(String name) { return null; }
    public kd.bos.dataentity.entity.ILocaleString getLocaleString(String name) { return null; }
    public Object getPkValue() { return null; }
    public kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType getDataEntityType() { return null; }
    public boolean containsProperty(String name) { return false; }
    public kd.bos.dataentity.entity.DataEntityState getDataEntityState() { return null; }
}
