// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.orm.query;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class QFilter {
    public QFilter(String property, String cp, Object value) { }
    public kd.bos.orm.query.QFilter and(String property, String cp, Object value) { return null; }
    public kd.bos.orm.query.QFilter or(kd.bos.orm.query.QFilter filter) { return null; }
}
