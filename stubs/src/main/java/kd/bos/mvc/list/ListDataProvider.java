// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Loads a page of a list: the stored rows of the list's entity that pass its filters, in its order. */
public class ListDataProvider {
    private String entityName;
    private List<QFilter> filters = new ArrayList<>();
    private String orderBy;

    public ListDataProvider() { }

    /** Stand-in only: the list view sets what to load before it asks for data. */
    public void setQueryContext(String entityName, List<QFilter> filters, String orderBy) {
        this.entityName = entityName;
        this.filters = new ArrayList<>(filters);
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityName).query(filters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection data = new DynamicObjectCollection();
        if (rows != null) {
            long end = (long) start + limit;
            for (int i = Math.max(start, 0); i < rows.length && i < end; i++) {
                data.add(rows[i]);
            }
        }
        return data;
    }
}
