// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.report;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class CellStyle {
    public CellStyle() { }
    public void setForeColor(String color) { }
    public void setFieldKey(String key) { }
    public void setRow(int row) { }
}
