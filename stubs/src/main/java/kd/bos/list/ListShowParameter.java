// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ListShowParameter extends kd.bos.form.FormShowParameter {
    public ListShowParameter() { }
    public void setBillFormId(String billFormId) { }
    public String getBillFormId() { return null; }
    public kd.bos.list.ListFilterParameter getListFilterParameter() { return null; }
}
