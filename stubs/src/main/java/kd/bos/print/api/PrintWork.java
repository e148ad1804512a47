// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.api;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PrintWork {
    public PrintWork() { }
    public void setExpType(String type) { }
    public void setExtParam(Map<String, Object> param) { }
    public void setTaskList(List<kd.bos.print.api.PrintTask> tasks) { }
    public void setPageId(String pageId) { }
    public void add(kd.bos.print.api.PrintTask task) { }
    public void setPrintLang(String lang) { }
}
