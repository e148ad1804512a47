// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.workflow;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class WorkflowServiceHelper {
    public static List<Long> getApproverByBusinessKey(String businessKey) { return null; }
}
