// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.exception;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class KDBizException extends kd.bos.exception.KDException {
    public KDBizException(String message) { super(message); }
    public KDBizException(kd.bos.exception.ErrorCode code, Object... args) { super(code, args); }
}
