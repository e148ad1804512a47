// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.log.api;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AppLogInfo {
    public AppLogInfo() { }
    public void setBizAppID(String id) { }
    public void setBizObjID(String id) { }
    public void setOpName(String name) { }
    public void setOpDescription(String desc) { }
}
