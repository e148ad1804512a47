// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class AttachmentServiceHelper {
    public static Long getFileSizeByPath(String path) { return null; }
    public static Map<String, Object> genBindingParam(String entityName, String pkId, List<kd.bos.servicehelper.AttDto> attDtos) { return null; }
    public static void bindingAttachment(Map<String, Object> param) { }
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) { return null; }
    public static void saveTempAttachments(String formId, Object pkId, String appId, Map<String, Object> attachments) { }
}
