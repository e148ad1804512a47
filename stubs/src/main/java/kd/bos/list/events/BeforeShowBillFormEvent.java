// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list.events;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BeforeShowBillFormEvent extends EventObject {
    public BeforeShowBillFormEvent(Object source) { super(source); }
    public kd.bos.bill.BillShowParameter getParameter() { return null; }
}
