// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class AbstractFormDataModel implements kd.bos.entity.datamodel.IDataModel {
    public void batchCreateNewEntryRow(String entryKey, kd.bos.entity.datamodel.TableValueSetter setter) { }
    public kd.bos.dataentity.entity.DynamicObjectCollection getEntityEntity(String entryKey) { return null; }
}
