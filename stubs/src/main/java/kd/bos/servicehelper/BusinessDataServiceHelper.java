// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** Whole objects (copies, with entries) by id. */
public class BusinessDataServiceHelper {
    /** The objects with these ids, by their id, in the order of the ids (ids not found are left out). */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pkIds, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pkId : pkIds) {
            DynamicObject row = InMemoryStore.load(entityName, pkId);
            if (row != null) {
                result.put(row.getPkValue(), row);
            }
        }
        return result;
    }
}
