// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.lang;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public enum Lang {
    zh_CN;
    public static kd.bos.lang.Lang from(String name) { return null; }
}
