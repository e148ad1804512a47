// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.formplugin.web.batchconfirm;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class ConfirmPageUtil {
    public static kd.bos.form.FormShowParameter getBatchConfirmPage(String a, String b, String c, String d, String e, String f, String g, List<Map<String, Object>> data, List<kd.hr.hbp.business.servicehelper.HRExportHeadObject> heads) { return null; }
    public static kd.bos.form.FormShowParameter getSigReasonConfirmPage(String a, String b, String c, String d, String e, String f, List<Map<String, Object>> data, List<kd.hr.hbp.business.servicehelper.HRExportHeadObject> heads, String g, String h) { return null; }
}
