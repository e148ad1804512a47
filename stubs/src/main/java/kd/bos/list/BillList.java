// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BillList extends kd.bos.form.control.Control {
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() { return null; }
    public kd.bos.entity.datamodel.ListSelectedRow getCurrentSelectedRowInfo() { return null; }
    public void setFilter(kd.bos.orm.query.QFilter filter) { }
    public void addSetFilterListener(kd.bos.form.events.SetFilterListener listener) { }
    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) { }
    public void addPackageDataListener(kd.bos.entity.datamodel.events.PackageDataListener listener) { }
}
