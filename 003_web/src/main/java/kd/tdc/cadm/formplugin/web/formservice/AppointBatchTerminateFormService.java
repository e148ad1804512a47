/*
 * Runs the terminate operation on appointment bills, from a single bill form and from a batch
 * list. On a bill form, a before-operation hook cancels a clicked terminate. It reruns the
 * operation on the server with "isopcancel" = "1" to validate, then either opens the
 * "cadm_termination" reason form or shows the failures. In the batch flow, full success opens the
 * same form, and partial success opens a confirmation page with callback "terminate". The close
 * callbacks invoke "terminate" again with "terminationidea" and "isopcancel" = "0". Excel headers
 * and rows are delegated to AppointOpExcelExportService, with rows built from nominate bills
 * queried by the selected primary keys.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * <p>批量-任免人员统计终止人员动态操作-终止服务类</p>
 **/
public class AppointBatchTerminateFormService extends BatchOpBaseFormService {

    /**
     * Shared by all instances. It loads nominate bills for the Excel rows.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory
            .getService(NominateApplicationService.class);
    /**
     * Page-cache key holding the Base64-serialized primary keys of the failing rows.
     */
    private static final String CACHE_FAILPKID = "failpkid";

    /**单据级校验全部通过时，操作前回调 显示终止任免填写表单
     * @param args 操作参数
     * @param formPlugin 表单插件实例
     **/
    public void callSingleBillTerminateValidatorBeforeDoOp(BeforeDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        // The event source is assumed to be a FormOperate; its option tells a click apart from a
        // re-invocation.
        FormOperate operate = (FormOperate) args.getSource();

        // 为了区分是界面回调后自动操作，还是点击触发的操作
        OperateOption option = operate.getOption();
        // The close callbacks set "0", so only an operation without the variable, such as a button
        // click, enters this branch.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.isEmpty(isOpCancel)) {
            IFormView view = formPlugin.getView();

            // 表单主动执行操作
            args.setCancel(true);
            OperateOption operateOption = OperateOption.create();
            // A non-empty value, so the empty check above does not treat this validation pre-run
            // as a click.
            operateOption.setVariableValue("isopcancel", "1");

            // Assumes the view was opened with a BillShowParameter. The single bill id comes from
            // it.
            BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
            String fromId = billShowParameter.getFormId();
            Object pkId = billShowParameter.getPkId();
            // Runs the same operate key on just this bill, with the marked option, to collect
            // validation errors.
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operate.getOperateKey(), fromId,
                    new Object[]{pkId}, operateOption);

            // distinct() makes a bill with several messages count as one failure.
            List<Object> failPkId = preOpResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getPkValue).distinct()
                    .collect(Collectors.toList());

            int failSize = failPkId.size();
            // With no failures the reason form opens. Otherwise only the result is shown, and the
            // operation stays cancelled.
            if (failSize == 0) {
                this.showTerminateForm(formPlugin);
            } else {
                // 显示失败提示
                view.showOperationResult(preOpResult);
            }
        }
    }

    /**
     * Reads the reason from "terminatereason". The partial callback reads "details" from the
     * confirmation page instead.
     */
    public void doTerminateAllCloseCallBack(Object returnData, AbstractFormPlugin formPlugin) {
        Map<String, Object> terminateReasonMap = (Map<String, Object>) returnData;

        String reason = (String) terminateReasonMap.get("terminatereason");
        OperateOption option = OperateOption.create();
        option.setVariableValue("terminationidea", reason);
        // "0" marks the re-invoked operation, so the before-operation hook skips its validation
        // branch.
        option.setVariableValue("isopcancel", "0");

        formPlugin.getView().invokeOperation("terminate", option);
    }

    /**
     * Acts only when the returned map is non-empty and its "iscofirm" entry is true. Otherwise
     * closing the page does nothing.
     */
    public void doTerminatePartCloseCallBack(Object returnData, AbstractFormPlugin formPlugin) {
        Map<String, Object> result = (Map<String, Object>) returnData;
        IListView listView = (IListView) formPlugin.getView();
        // 确认操作
        if (!CollectionUtils.isEmpty(result) && (boolean) result.get("iscofirm")) {
            // 剔除不符合条件的
            String failPkIdString = (String) listView.getPageCache().get(CACHE_FAILPKID);
            // Decodes the cached failing keys and wraps each as a ListSelectedRow for removal.
            List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);
            List<ListSelectedRow> failRows = failPkIds.stream()
                    .map(ListSelectedRow::new).collect(Collectors.toList());
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // Removes the failing rows from the selected-row collection before "terminate" is
            // invoked.
            selectedRows.removeAll(failRows);

            String reason = (String) result.get("details");

            // 执行变量透传
            OperateOption option = OperateOption.create();
            option.setVariableValue("terminationidea", reason);
            option.setVariableValue("isopcancel", "0");

            // Runs "terminate" on the list view with the reason and marker variables.
            listView.invokeOperation("terminate", option);
        }
    }

    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {
        // Opens the reason form; termination happens later in the close callback.
        this.showTerminateForm(formPlugin);

        // 阻止后续操作
        return true;
    }

    private void showTerminateForm(AbstractFormPlugin formPlugin) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_termination");
        // The form id and the close action id are both "cadm_termination".
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "cadm_termination"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        formPlugin.getView().showForm(showParameter);
    }

    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // 给出提示信息，可以操作的行，显示填写终止原因表单给出excel确认
        IListView listView = (IListView) formPlugin.getView();

        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AppointBatchTerminateFormService_0", "tdc-cadm-formplugin", new Object[]{allRowsSize});
        // The subtraction runs before the concatenation: 8 selected with 2 failures gives "6".
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可操作终止任免，", "AppointBatchTerminateFormService_1", "tdc-cadm-formplugin", new Object[0]);
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AppointBatchTerminateFormService_2", "tdc-cadm-formplugin", new Object[0]);
        String excelName = ResManager.loadKDString("终止任免操作确认数据", "AppointBatchTerminateFormService_3", "tdc-cadm-formplugin", new Object[0]);
        String reasonName = ResManager.loadKDString("终止原因", "AppointBatchTerminateFormService_4", "tdc-cadm-formplugin", new Object[0]);
        String finalLbl = ResManager.loadKDString("终止任免后，所选人员的任免流程将全部终止，不可撤销。确认继续操作请填写终止原因：", "AppointBatchTerminateFormService_5", "tdc-cadm-formplugin", new Object[0]);

        // 生成错误数据的excel
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        // 生成确认表单，并给出回调
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl,
                excelName, exportDataList, headDataList, reasonName, finalLbl);
        // "terminate" is the close action id that routes to the partial-success handling.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "terminate"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AppointBatchTerminateFormService_6", "tdc-cadm-formplugin", new Object[0]));
        listView.showForm(confirmPage);

        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The operate key and the bill form id together select the headers built by
        // AppointOpExcelExportService.
        String opKey = operate.getOperateKey();
        IListView listView = (IListView) operate.getView();
        String formId = listView.getBillFormId();
        AppointOpExcelExportService excelExportService = new AppointOpExcelExportService();
        return excelExportService.createExcelHeadData(opKey, formId);
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        // 回显成功和失败情况，则需要回退全量数据，再过滤确认
        IListView listView = (IListView) formPlugin.getView();
        // Takes every selected row, passing or failing, and parses each primary key into a Long;
        // keys must be numeric strings.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow ->
                Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());

        // Loads only the listed fields of the selected bills for the export rows.
        DynamicObject[] appointBills = nominateApplicationService.queryNominateBillsByIds(
                "person,employee,billno,aposition,dposition,ajob,djob,dstandardposition,astandardposition,appointstatus" +
                        ",nominatestatus,dismisstenure",
                pkIds);

        AppointOpExcelExportService excelExportService = new AppointOpExcelExportService();
        // Each row combines a queried bill with the errors recorded for it in the operation
        // result.
        return excelExportService.createExcelExportData(operationResult, appointBills);
    }
}
