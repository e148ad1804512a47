/*
 * Backs the resume print dialog that the list opens. Clicking "btnok" runs the common service's
 * print check, then confirms that data permission is still in effect on the owning list view. It
 * then builds a PDF URL for "cadm_resume" from the chosen print mode and the ids the list passed
 * in. The URL goes back to the parent and the dialog closes, so the list previews it in its close
 * callback.
 */
package kd.tdc.cadm.formplugin.web.resume;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.formplugin.web.formservice.CadreResumeCommonService;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

/**
 * @description 干部履历打印弹窗插件
 */
public class CadreResumePrintWindowPlugin extends HRDynamicFormBasePlugin {
    private static final CadreResumeCommonService CADRE_RESUME_COMMON_SERVICE = ServiceFactory.getService(CadreResumeCommonService.class);
    private static final PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);

    private static final String PRINT = "btnok";

    @Override
    public void registerListener(EventObject eventObject) {
        // Only "btnok" is registered, and click still ignores any other key.
        this.addClickListeners(PRINT);
    }

    @Override
    public void click(EventObject event) {
        super.click(event);
        Control control = (Control) event.getSource();
        String fieldName = control.getKey();
        if (!PRINT.equals(fieldName)) {
            return;
        }
        // When the service returns false, the dialog stays open and nothing is returned.
        boolean printSuccess = CADRE_RESUME_COMMON_SERVICE.windowPrintPer(this.getView());
        if (!printSuccess) {
            return;
        }
        IFormView parentView = this.getView().getParentView();
        // If the direct parent is not a ListView, the grandparent is used as the list view
        // instead.
        if (!(parentView instanceof ListView)) {
            parentView = this.getView().getParentView().getParentView();
        }
        FormShowParameter formShowParameter = parentView.getFormShowParameter();
        boolean cancelDataRight = formShowParameter.isCancelDataRight();
        // With data permission cancelled, the user gets a confirm box and the dialog stays open
        // without returning a URL.
        if (cancelDataRight) {
            // 数据权限判断
            this.getView().showConfirm(ResManager.loadKDString("对不起，您的数据权限已发生变更，无法继续操作，请重新打开页面。", "CadreResumePrintWindowPlugin_0", "tdc-cadm-formplugin"), MessageBoxOptions.OK, ConfirmTypes.Default, new ConfirmCallBackListener("CadreResumePrintWindowPlugin_0"));
            return;
        }
        // 拼接URL
        this.showPrintInfo();
        // Closing after the URL is returned is what delivers it to the parent's close callback.
        this.getView().close();
    }


    private void showPrintInfo() {
        Object printMode = this.getModel().getValue("printmode");
        // With no print mode chosen, no URL is returned, so the list's callback has nothing to
        // preview.
        if (null == printMode) {
            return;
        }
        String printId = ((DynamicObject) printMode).getString("id");
        // 获取动态表单传过来的自定义参数
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // These are the primary keys the list plugin stored under "id".
        List<Object> pkIdList = (List<Object>) formShowParameter.getCustomParam("id");
        // The print mode's "id" becomes the template argument, and the page id and entity key
        // locate the PDF.
        String url = PRINT_FORM_SERVICE.buildListPdfURL(this.getView().getPageId(), "cadm_resume",
                PRINT_FORM_SERVICE.createPdfExtParam(null, pkIdList, "cadm_resume"), printId);
        this.getView().returnDataToParent(url);
    }
}
