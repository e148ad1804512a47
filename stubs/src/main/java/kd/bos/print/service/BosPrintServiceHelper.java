// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.print.service;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class BosPrintServiceHelper {
    public static kd.bos.print.core.service.PrtAttach execPrint(kd.bos.print.api.PrintWork work) { return null; }
    public static InputStream getFileInputStream(String path) { return null; }
}
