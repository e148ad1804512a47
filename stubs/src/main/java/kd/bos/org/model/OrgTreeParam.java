// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.org.model;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class OrgTreeParam {
    public OrgTreeParam() { }
    public void setId(long id) { }
}
