// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.dataentity;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class Tuple<A, B> {
    public A item1;
    public B item2;
    public static <A, B> kd.bos.dataentity.Tuple<A, B> create(A item1, B item2) { return null; }
}
