// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.api;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PrintTask {
    public PrintTask() { }
    public void setTplId(String id) { }
    public void setPkIds(List<Object> pkIds) { }
    public void setFormId(String formId) { }
    public void setPageId(String pageId) { }
    public void setPrintType(String type) { }
    public void setMetadata(kd.bos.print.api.metedata.PrintMetadata metadata) { }
}
