// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.threads;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ThreadPools {
    public static kd.bos.threads.ThreadPool newCachedThreadPool(String name, int core, int max) { return null; }
    public static ExecutorService newCachedExecutorService(String name, int core, int max) { return null; }
}
