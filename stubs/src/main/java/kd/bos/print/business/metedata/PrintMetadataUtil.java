// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.business.metedata;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class PrintMetadataUtil {
    public static kd.bos.print.api.metedata.PrintMetadata getPrintMetadata(String templateId) { return null; }
}
