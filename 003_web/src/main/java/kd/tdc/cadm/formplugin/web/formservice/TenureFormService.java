/*
 * Opens the cadm_expedbill family of forms from a caller's view and handles the result of the
 * apply dialog. A new bill opens in a main tab, the apply, stop and finish forms open as modal
 * dialogs with a caller-supplied CloseCallBack, and a read-only bill view or detail layout is
 * shown embedded or modal. When the apply dialog closes, expedStartOpAfterCloseCallBack reads its
 * returned plan and interviewee data, writes the plan into the view's model and runs the
 * save_startexped operation followed by refresh.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.util.CastUtils;

public class TenureFormService {
    private final static ExpedBillApplicationService expedService = ServiceFactory.getService(ExpedBillApplicationService.class);


    /**
     * 打开新增考察单页面
     *
     * @param view
     */
    public void showExploreWindow(IFormView view, Map<String, Object> params) {
        // The new bill opens in ADDNEW status in a main-window tab, and the caller's params are
        // passed through as custom parameters.
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("cadm_expedbill");
        billShowParameter.setBillStatus(BillOperationStatus.ADDNEW);
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setCustomParams(params);
        view.showForm(billShowParameter);
    }

    /**
     * 弹出考察安排
     *
     * @param view
     * @param params
     * @param closeCallBack
     */
    public void showApplyWindow(IFormView view, Map<String, Object> params, CloseCallBack closeCallBack) {
        // Modal so the given CloseCallBack fires when the dialog closes, which is where the caller
        // receives the dialog's return data.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_positive");
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        showParameter.setCustomParams(params);
        view.showForm(showParameter);
    }

    /**
     * 弹出考察终止
     *
     * @param view
     * @param perName
     * @param expedBillId
     * @param closeCallBack
     */
    public void showTerminateWindow(IFormView view, Object perName, Long expedBillId, CloseCallBack closeCallBack) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_stopexped");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCloseCallBack(closeCallBack);
        // The person name and bill id reach the stop dialog only as the "name" and "expedBillId"
        // custom parameters.
        showParameter.setCustomParam("name", perName);
        showParameter.setCustomParam("expedBillId", expedBillId);
        view.showForm(showParameter);
    }

    /**
     * 弹出考察完成
     *
     * @param view
     * @param pkValue
     * @param closeCallBack
     */
    public void showFinishWindow(IFormView view, Object pkValue, CloseCallBack closeCallBack) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        billShowParameter.setFormId("cadm_finishexped");
        // Opens the existing record with this primary key instead of a new bill.
        billShowParameter.setPkId(pkValue);
        billShowParameter.setCloseCallBack(closeCallBack);
        view.showForm(billShowParameter);
    }

    public void showExpedBill(IFormView view, Object pkValue, String targetKey) {
        BillShowParameter billShowParameter = new BillShowParameter();
        // InContainer embeds the form into the caller's control named by targetKey, and VIEW
        // status opens it read-only.
        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.getOpenStyle().setTargetKey(targetKey);
        billShowParameter.setStatus(OperationStatus.VIEW);
        billShowParameter.setFormId("cadm_expedbill_info");
        billShowParameter.setPkId(pkValue);
        view.showForm(billShowParameter);
    }

    /**
     * 展示考察弹框
     *
     * @param examId          考察编号
     * @param arrangeRecordId 安排记录编号
     */
    public void openMoreDetail(IFormView view, long examId, long arrangeRecordId) {
        BillShowParameter formShowParameter = new BillShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setFormId("cadm_expedbill_layout");
        formShowParameter.setStatus(OperationStatus.VIEW);
        Map<String, Object> customMap = Maps.newHashMap();
        // The caption is a localized resource string, and arrangeRecordId rides along as a custom
        // parameter while examId becomes the record's primary key.
        customMap.put("caption", ResManager.loadKDString("查看更多详情", "ExamCoopBillApplicationService_0", "tdc-cadm-formplugin", new Object[0]));
        customMap.put("arrangeRecordId", arrangeRecordId);
        formShowParameter.setCustomParams(customMap);
        formShowParameter.setPkId(examId);
        view.showForm(formShowParameter);

    }

    public void expedStartOpAfterCloseCallBack(IFormView view, ClosedCallBackEvent evt) {
        Map<String, Object> returnData = CastUtils.castMap(evt.getReturnData(), String.class);
        // A missing "expedplan" entry yields null, which throws NullPointerException when unboxed
        // for the comparison; a value of 0 skips all of the following steps.
        Long expedPlanSourceVid = (Long) returnData.get("expedplan");
        if (expedPlanSourceVid != 0) {
            Map<String, List<Long>> intervieweeMap = (Map<String, List<Long>>) returnData.get("interviewee");
            view.getModel().setValue("expedplan", expedPlanSourceVid);
            OperateOption option = OperateOption.create();
            option.setVariableValue("expedplan", expedPlanSourceVid.toString());
            // The interviewee map is serialized to a Base64 string because operation variables are
            // set as strings, while the plan id is passed as its decimal text.
            option.setVariableValue("interviewee", SerializationUtils.serializeToBase64(intervieweeMap));
            // The save runs before refresh so the reloaded view shows the data just saved.
            view.invokeOperation("save_startexped", option);
            view.invokeOperation("refresh");
        }
    }
}
