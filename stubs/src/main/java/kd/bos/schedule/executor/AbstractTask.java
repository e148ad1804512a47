// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.schedule.executor;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public abstract class AbstractTask {
    public AbstractTask() { }
    public abstract void execute(kd.bos.context.RequestContext requestContext, Map<String, Object> map) throws kd.bos.exception.KDException;
}
