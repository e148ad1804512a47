// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.field.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeF7SelectEvent extends EventObject {
    public BeforeF7SelectEvent(Object source) { super(source); }
    public kd.bos.dataentity.metadata.IDataEntityProperty getProperty() { return null; }
    public void addCustomQFilter(kd.bos.orm.query.QFilter filter) { }
    public List<kd.bos.orm.query.QFilter> getCustomQFilters() { return null; }
    public void setCancel(boolean cancel) { }
    public kd.bos.list.ListShowParameter getFormShowParameter() { return null; }
}
