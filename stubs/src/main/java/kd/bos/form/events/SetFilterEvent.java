// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** The filters of a list load: plug-ins add to {@link #getQFilters()} or {@link #addCustomQFilter}, and may set the order. */
public class SetFilterEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private List<QFilter> qFilters = new ArrayList<>();
    private final List<QFilter> customQFilters = new ArrayList<>();
    private String orderBy;
    private String fieldName;

    public SetFilterEvent(Object source, List<QFilter> qFilters, String fieldName) {
        super(source);
        this.qFilters = qFilters;
        this.fieldName = fieldName;
    }
    public List<QFilter> getQFilters() { return qFilters; }
    public void addCustomQFilter(QFilter filter) { customQFilters.add(filter); }
    public List<QFilter> getCustomQFilters() { return customQFilters; }
    public void setOrderBy(String orderBy) { this.orderBy = orderBy; }
    public String getOrderBy() { return orderBy; }
    public String getFieldName() { return fieldName; }
}
