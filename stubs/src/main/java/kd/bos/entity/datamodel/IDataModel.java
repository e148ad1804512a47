// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;

/** The data of a form: one data object with its entries. */
public interface IDataModel {
    DynamicObject getDataEntity();
    DynamicObject getDataEntity(boolean includeEntry);
    IDataEntityType getDataEntityType();
    Object getValue(String key);
    Object getValue(String key, int rowIndex);
    void setValue(String key, Object value);
    void setValue(String key, Object value, int rowIndex);
    DynamicObjectCollection getEntryEntity(String entryKey);
    DynamicObject getEntryRowEntity(String entryKey, int rowIndex);
    int getEntryCurrentRowIndex(String entryKey);
    int getEntryRowCount(String entryKey);
    int createNewEntryRow(String entryKey);
    int[] batchCreateNewEntryRow(String entryKey, int rowCount);
    void deleteEntryData(String entryKey);
    void deleteEntryRows(String entryKey, int[] rowIndexes);
    void moveEntryRowDown(String entryKey, int rowIndex);
    void setDataChanged(boolean changed);
    void updateCache();
    void beginInit();
    void endInit();
}
