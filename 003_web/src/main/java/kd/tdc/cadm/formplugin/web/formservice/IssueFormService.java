/*
 * Builds a PDF print URL from the appointment-notice template chosen on the current form, then
 * either previews it in a modal print-preview form or downloads it. Record ids come from the open
 * record on the "cadm_appointissue" form and from the "ids" custom parameter on any other form. An
 * empty URL marks the missing-template case; preview and download both stop on it, after the user
 * has already been shown a tip.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;

public class IssueFormService {

    /**
     * PrintFormService
     */
    private static final PrintFormService PRINT_FORM_SERVICE =ServiceFactory.getService(PrintFormService.class);

    /**
     * 生成任命文件
     * @param model
     * @param formView
     */
    public String createIssueFilePdfUrl(IDataModel model, IFormView formView){
        String pageId = formView.getPageId();
        DynamicObject dataEntity = model.getDataEntity();
        DynamicObject fileObject = model.getDataEntity().getDynamicObject("appnoticedoc");
        // With no template chosen, the tip is shown and "" is returned; callers treat an empty URL
        // as the signal to do nothing.
        if (fileObject==null){
            formView.showTipNotification(ResManager.loadKDString("请先选择任命通知文件", "IssueFormService_0", "tdc-cadm-formplugin"));
            return "";
        }
        List<Object> pkIds = getPkIds(model, formView);
        // The template object's id string is passed to buildPdfURL as the template number.
        String templateNumber = fileObject.getString("id");
        return PRINT_FORM_SERVICE.buildPdfURL(pageId, "cadm_appointissue", PRINT_FORM_SERVICE.createPdfExtParam(dataEntity,pkIds,"cadm_appointissue"),templateNumber);
    }

    /**
     * 获取打印任命文件的表单ids
     * @param model
     * @param formView
     * @return
     */
    public List<Object>  getPkIds(IDataModel model, IFormView formView){
        String formId = formView.getFormShowParameter().getFormId();
        List<Object> pkIds= new ArrayList<>(10);
        // On the issue form itself only the open record is printed; on other forms the caller must
        // supply the id list as the "ids" custom parameter.
        if ("cadm_appointissue".equals(formId)){
            Object pkId = model.getValue("id");
            pkIds.add(pkId);
        }else{
            List<Object> ids = (List<Object>) formView.getFormShowParameter().getCustomParam("ids");
            pkIds.addAll(ids);
        }
        return  pkIds;
    }

    /**
     * 预览任命文件
     * @param model
     * @param formView
     */
    public void previewIssueFile(IDataModel model, IFormView formView){
        String pdfUrl = createIssueFilePdfUrl(model, formView);
        if (!HRStringUtils.isEmpty(pdfUrl)) {
            FormShowParameter para = new FormShowParameter();
            para.setFormId("bos_printpreview");
            para.getOpenStyle().setShowType(ShowType.Modal);
            // reservedSpace "true" is passed as a custom open-style parameter of the preview form,
            // and the PDF URL goes in "src".
            Map<String, String> reservedSpace = new HashMap<>(16);
            reservedSpace.put("reservedSpace", "true");
            para.getOpenStyle().setCustParam(reservedSpace);
            para.setCustomParam("src", pdfUrl);
            formView.showForm(para);
        }
    }

    /**
     * 下载任命文件
     * @param model
     * @param formView
     */
    public void downloadIssueFile(IDataModel model, IFormView formView){
        String pdfUrl = createIssueFilePdfUrl(model, formView);
        if (!HRStringUtils.isEmpty(pdfUrl)) {
            String downloadUrl = pdfUrl;
            // Switches to the download endpoint by renaming the path, so ".../print.do?x=1"
            // becomes ".../download.do?x=1". String.replace changes every occurrence, and a URL
            // without "print.do" is downloaded unchanged.
            if (pdfUrl.contains("print.do")) {
                downloadUrl = pdfUrl.replace("print.do", "download.do");
            }
            formView.download(downloadUrl);
        }
    }


}
