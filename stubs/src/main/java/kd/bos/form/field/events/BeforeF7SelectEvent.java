// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/** Raised before a base-data field's selection list opens; the source is the field's control. */
public class BeforeF7SelectEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final IDataEntityProperty property;
    private final List<QFilter> customQFilters = new ArrayList<>();
    private final ListShowParameter formShowParameter;

    public BeforeF7SelectEvent(Object source, IDataEntityProperty property, ListShowParameter formShowParameter) {
        super(source);
        this.property = property;
        this.formShowParameter = formShowParameter;
    }
    public IDataEntityProperty getProperty() { return property; }
    public void addCustomQFilter(QFilter filter) { customQFilters.add(filter); }
    public List<QFilter> getCustomQFilters() { return customQFilters; }
    public void setCancel(boolean cancel) { }
    public ListShowParameter getFormShowParameter() { return formShowParameter; }
}
