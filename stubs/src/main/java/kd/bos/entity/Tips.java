// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class Tips {
    public Tips() { }
    public void setTriggerType(String type) { }
    public void setType(String type) { }
    public void setBillno(String billno) { }
    public void setIconClassName(String name) { }
    public void setShowIcon(boolean show) { }
    public void setContent(kd.bos.dataentity.entity.LocaleString content) { }
}
