// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class SetFilterEvent extends EventObject {
    public SetFilterEvent(Object source) { super(source); }
    public List<kd.bos.orm.query.QFilter> getQFilters() { return null; }
    public void addCustomQFilter(kd.bos.orm.query.QFilter filter) { }
    public void setOrderBy(String orderBy) { }
    public String getFieldName() { return null; }
}
