// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public interface IListColumn {
    void setFixed(boolean fixed);
    String getListFieldKey();
}
