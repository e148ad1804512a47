// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.InMemoryStore;

/** Saves objects under their own entity ({@code getDataEntityType().getName()}). */
public class SaveServiceHelper {
    /** Inserts or updates the objects (new ids are set on them); returns the objects. */
    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            InMemoryStore.save(dataEntity.getDataEntityType().getName(), dataEntity);
        }
        return dataEntities;
    }

    public static void update(DynamicObject dataEntity) {
        InMemoryStore.save(dataEntity.getDataEntityType().getName(), dataEntity);
    }
}
