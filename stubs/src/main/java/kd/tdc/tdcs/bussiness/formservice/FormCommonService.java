// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.bussiness.formservice;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class FormCommonService {
    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args, String entityName) { }
}
