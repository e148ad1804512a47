// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * One data entity of an operation as its validators see it.
 */
public class ExtendedDataEntity {
    private final DynamicObject dataEntity;

    public ExtendedDataEntity(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
