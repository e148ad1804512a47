// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.bill;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public enum OperationStatus {
    ADDNEW(0), EDIT(1), VIEW(2);
    private final int value;
    OperationStatus(int value) { this.value = value; }
    public int getValue() { return 0; }
}
