// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Queries giving flat rows keyed by the select string's names (base data as ids). */
public class QueryServiceHelper {
    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = InMemoryStore.queryFlat(entityName, selectFields, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
