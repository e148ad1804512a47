// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.list.column;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ListOperationColumnDesc extends kd.bos.entity.list.column.ColumnDesc {
    public String getKey() { return null; }
}
