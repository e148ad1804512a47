// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AttDto {
    public AttDto() { }
    public void setPath(String path) { }
    public void setFileName(String name) { }
    public void setAttKey(String key) { }
    public void setSize(Long size) { }
}
