// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.workflow;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class MessageCenterServiceHelper {
    public static Long sendMessage(kd.bos.workflow.engine.msg.info.MessageInfo message) { return null; }
    public static void retractMessage(Long messageId) { }
}
