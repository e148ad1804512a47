// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.mvc.list;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ListDataProvider {
    public ListDataProvider() { }
    public kd.bos.dataentity.entity.DynamicObjectCollection getData(int start, int limit) { return null; }
}
