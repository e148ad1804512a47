// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public interface IDataModel {
    kd.bos.dataentity.entity.DynamicObject getDataEntity();
    kd.bos.dataentity.entity.DynamicObject getDataEntity(boolean includeEntry);
    kd.bos.dataentity.metadata.IDataEntityType getDataEntityType();
    Object getValue(String key);
    Object getValue(String key, int rowIndex);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int rowIndex);
    kd.bos.dataentity.entity.DynamicObjectCollection getEntryEntity(String entryKey);
    kd.bos.dataentity.entity.DynamicObject getEntryRowEntity(String entryKey, int rowIndex);
    int getEntryCurrentRowIndex(String entryKey);
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);
    void deleteEntryData(String entryKey);
    void deleteEntryRows(String entryKey, int[] rowIndexes);
    void moveEntryRowDown(String entryKey, int rowIndex);
    void setDataChanged(boolean changed);
    void updateCache();
    void beginInit();
    void endInit();
}
