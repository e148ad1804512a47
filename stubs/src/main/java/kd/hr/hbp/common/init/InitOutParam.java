// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.hr.hbp.common.init;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class InitOutParam {
    public void addErrorMsg(Long id, String msg) { }
    public void addSuccessMsg(Long id, String number, String msg) { }
}
