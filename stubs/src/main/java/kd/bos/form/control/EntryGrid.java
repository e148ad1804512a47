// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class EntryGrid extends kd.bos.form.control.Control {
    public void addCellClickListener(kd.bos.form.control.events.CellClickListener listener) { }
    public void addHyperClickListener(kd.bos.form.events.HyperLinkClickListener listener) { }
    public void addPackageDataListener(kd.bos.entity.datamodel.events.PackageDataListener listener) { }
    public void setCellStyle(List<kd.bos.entity.report.CellStyle> styles) { }
    public void setColumnProperty(String fieldKey, String property, Object value) { }
    public List<kd.bos.form.control.Control> getItems() { return null; }
    public void selectRows(int row) { }
    public int[] getSelectRows() { return null; }
}
