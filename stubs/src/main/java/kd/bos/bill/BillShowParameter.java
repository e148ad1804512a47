// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.bill;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BillShowParameter extends kd.bos.form.FormShowParameter {
    public BillShowParameter() { }
    public void setPkId(Object pkId) { }
    public Object getPkId() { return null; }
    public void setBillStatus(kd.bos.bill.BillOperationStatus status) { }
    public kd.bos.bill.BillOperationStatus getBillStatus() { return null; }
}
