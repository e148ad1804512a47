/*
 * Drives the undo-submit (unsubmit) action on appointment bills, always asking the user to confirm
 * before the operation really runs. For a single bill, the before-operation hook cancels the first
 * attempt and shows a confirm box. Its confirm callback reissues unsubmit with the isopcancel
 * option set, so the second pass skips the prompt. For a batch, the all-pass hook shows the same
 * box, while the some-fail hook opens a summary page with pass and fail counts plus export rows
 * built from the selected bills and the operation result.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * 任免单撤销前端处理类
 *
 */
public class AppointBatchUnSubmitFormService extends BatchOpBaseFormService {

    /**
     * Static lookup shared by all instances, used here only to load the selected bills when export
     * rows are built.
     */
    private  final static NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    /**
     * 单据校验前(beforeDoOpearton)处理
     */
    public void callSingleBillValidatorBeforeDoOp(BeforeDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        // The option of this FormOperate carries the isopcancel flag between the first click and
        // the reissued operation.
        final FormOperate operate = (FormOperate) args.getSource();
        final String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        // An absent or empty flag marks the user's first click; any value, such as the "0" set in
        // doOperationConfirmCallBack, lets the operation run unchanged.
        if (HRStringUtils.isEmpty(isOpCancel)) {
            final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("unsubmit");
            formPlugin.getView().showConfirm(ResManager.loadKDString("数据撤销后，将终止并撤回任免流程，请确定是否继续？", "AppointBatchUnSubmitFormService_0", "tdc-cadm-formplugin", new Object[0]),
                    MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);
            // Cancelling here holds the operation until the user answers; without it unsubmit
            // would run before the confirm box is even answered.
            args.setCancel(true);
        }
    }

    /**
     * 操作提交确认回调
     */
    @Override
    public void doOperationConfirmCallBack(AbstractFormPlugin formPlugin) {
        final OperateOption option = OperateOption.create();
        // A non-empty flag makes callSingleBillValidatorBeforeDoOp pass the reissued operation
        // through instead of prompting again, which would otherwise repeat the prompt on every
        // reissue.
        option.setVariableValue("isopcancel", "0");
        formPlugin.getView().invokeOperation("unsubmit", option);
    }

    /**
     * 处理所有单据都符合条件的情况
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Every selected row passed, so no summary page is needed; the single-bill confirm box is
        // reused and the operation resumes only through the unsubmit callback.
        final ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("unsubmit");
        formPlugin.getView().showConfirm(ResManager.loadKDString("数据撤销后，将终止并撤回任免流程，请确定是否继续？", "AppointBatchUnSubmitFormService_0", "tdc-cadm-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBackListener);

        return true;
    }

    /**
     * 处理部分单据符合条件的情况
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        final IListView listView = (IListView) formPlugin.getView();
        final String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AppointBatchUnSubmitFormService_1", "tdc-cadm-formplugin", allRowsSize);
        // Subtraction runs before the string concatenation, so 10 selected rows with 3 failures
        // give the label "7".
        final String fitNumLbl = allRowsSize - failSize + "";
        final String fitLbl = ResManager.loadKDString("条符合条件，可操作撤销，", "AppointBatchUnSubmitFormService_2", "tdc-cadm-formplugin", new Object[0]);
        final String noFitNumLbl = failSize + "";
        final String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AppointBatchUnSubmitFormService_3", "tdc-cadm-formplugin", new Object[0]);
        final String excelName = ResManager.loadKDString("撤销操作确认数据", "AppointBatchUnSubmitFormService_4", "tdc-cadm-formplugin", new Object[0]);
        final String finalLbl = ResManager.loadKDString("撤销选中的数据后将终止并撤回任免流程，确定要继续吗？", "AppointBatchUnSubmitFormService_5", "tdc-cadm-formplugin", new Object[0]);

        // createExcelData
        final List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // Both lists come from the overrides below, so column keys and row keys are produced by
        // the same export service.
        final List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        final FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName, exportDataList, headDataList);

        // Closing the summary page reports back under the key unsubmit, the same key the confirm
        // box uses.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "unsubmit"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AppointBatchUnSubmitFormService_6", "tdc-cadm-formplugin", new Object[0]));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * 初始化导出的表头数据
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        final String opKey = operate.getOperateKey();
        // The operation's view is cast to IListView, so this only works when unsubmit runs from a
        // list; the heads depend on both the operation key and the list's bill form id.
        final IListView listView = (IListView) operate.getView();
        final String formId = listView.getBillFormId();
        final AppointOpExcelExportService excelExportService = new AppointOpExcelExportService();

        return excelExportService.createExcelHeadData(opKey, formId);
    }

    /**
     * createExcelExportData 解析操作结果数据，初始化导出数据
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        final IListView listView = (IListView) formPlugin.getView();
        // Primary keys go through toString and Long.valueOf, so each selected row needs a numeric
        // key or a NumberFormatException is thrown.
        final List<Long> pkIds = listView.getSelectedRows().stream()
                .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        // Loads the selected bills with only the fields named in this comma-separated list, which
        // AppointOpExcelExportService then combines with the operation result.
        final DynamicObject[] appointBills = nominateApplicationService.queryNominateBillsByIds("person,employee,billno,aposition,dposition,appointstatus,nominatestatus,ajob,djob,dstandardposition,astandardposition,dismisstenure",pkIds);

        final AppointOpExcelExportService excelExportService = new AppointOpExcelExportService();
        return excelExportService.createExcelExportData(operationResult, appointBills);
    }
}
