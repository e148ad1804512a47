// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.tdc.tdcs.formplugin.web.batchconfirm;

import java.util.List;
import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;

/**
 * The batch confirm pages: a form "tdcs_batchconfirm" / "tdcs_sigreasonconfirm" that shows the counts
 * and the rows that can't be handled, and returns {iscofirm: Boolean, details: reason} to its parent.
 */
public class ConfirmPageUtil {
    public static final String BATCH_CONFIRM = "tdcs_batchconfirm";
    public static final String REASON_CONFIRM = "tdcs_sigreasonconfirm";

    public static FormShowParameter getBatchConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl,
            String finalLbl, String excelName, List<Map<String, Object>> data, List<HRExportHeadObject> heads) {
        FormShowParameter page = page(BATCH_CONFIRM, allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, data, heads);
        page.setCustomParam("finalLbl", finalLbl);
        return page;
    }

    public static FormShowParameter getSigReasonConfirmPage(String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl,
            String excelName, List<Map<String, Object>> data, List<HRExportHeadObject> heads, String reasonName, String finalLbl) {
        FormShowParameter page = page(REASON_CONFIRM, allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, data, heads);
        page.setCustomParam("reasonName", reasonName);
        page.setCustomParam("finalLbl", finalLbl);
        return page;
    }

    private static FormShowParameter page(String formId, String allNumLbl, String fitNumLbl, String fitLbl, String noFitNumLbl, String noFitLbl,
            String excelName, List<Map<String, Object>> data, List<HRExportHeadObject> heads) {
        FormShowParameter page = new FormShowParameter();
        page.setFormId(formId);
        page.getOpenStyle().setShowType(ShowType.Modal);
        page.setCustomParam("allNumLbl", allNumLbl);
        page.setCustomParam("fitNumLbl", fitNumLbl);
        page.setCustomParam("fitLbl", fitLbl);
        page.setCustomParam("noFitNumLbl", noFitNumLbl);
        page.setCustomParam("noFitLbl", noFitLbl);
        page.setCustomParam("excelName", excelName);
        page.setCustomParam("data", data);
        page.setCustomParam("heads", heads);
        return page;
    }
}
