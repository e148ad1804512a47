/*
 * Drives the withdraw action on appointment bills, collecting a withdraw reason before the
 * operation really runs, for one open bill or a batch in a list. The isopcancel option tells
 * passes apart: empty on the user's click, "1" on a check run, "0" on the final run that carries
 * the reason in textedittitle. With no failures the modal cadm_withdraw reason form opens and its
 * close handler reissues withdraw. With some failures a confirm page with counts, export rows and
 * a reason box opens, and its handler drops failing rows first. Export rows come from bills stored
 * through setExportBills.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.ArrayList;
import java.util.HashMap;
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
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * 任免单撤回前端处理类
 *
 */
public class AppointBatchWithdrawFormService extends BatchOpBaseFormService {
    /**
     * Column keys for the operable flag and the failure reason; the same constants build the head
     * list and each row map, so the two line up.
     */
    private static final String EXCEL_IS_OPERABLE = "isoperable";
    private static final String EXCEL_CANNOT_OPERATE_REASON = "cannotoperatereason";
    /**
     * Static shared service supplying the activity status column title per form id and each bill's
     * status name.
     */
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    /**
     * Bills listed in the export, held per instance; createExcelExportData loops over them, so
     * setExportBills must be called first or the loop meets null.
     */
    private DynamicObject[] exportBills;

    /**
     * 操作之前-单条
     */
    public void beforeWithdrawOperationWithSingle(BeforeDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        final FormOperate operate = (FormOperate) args.getSource();
        final OperateOption option = operate.getOption();

        // 如果操作之前未提示，则调用前置校验服务
        final String isOpCancel = option.getVariableValue("isopcancel", null);
        // First click only: the user's operation is cancelled and replaced by a server-side run of
        // the same operation key on the current bill.
        if (HRStringUtils.isEmpty(isOpCancel)) {
            final IFormView view = formPlugin.getView();
            args.setCancel(true);

            final OperateOption operateOption = OperateOption.create();
            // Flag "1" marks this as the check run, the same value
            // afterWithdrawOperationWithSingle reacts to.
            operateOption.setVariableValue("isopcancel", "1");

            // The show parameter is cast to BillShowParameter, so this path needs an opened bill
            // page; its form id and primary key select the one bill to run.
            final BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();

            final String fromId = billShowParameter.getFormId();
            final Object pkId = billShowParameter.getPkId();
            final OperationResult preOpResult = OperationServiceHelper.executeOperate(operate.getOperateKey(), fromId, new Object[]{pkId}, operateOption);

            // Failing bills are counted by distinct primary key, since one bill can produce
            // several error or validation entries.
            final List<Object> failPkId = preOpResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getPkValue)
                    .distinct()
                    .collect(Collectors.toList());

            final int failSize = failPkId.size();
            // No failure opens the reason form; otherwise the run's result is shown and withdraw
            // stops there.
            if (failSize == 0) {
                showWithdrawWindowForm(formPlugin);
            } else {
                view.showOperationResult(preOpResult);
            }
        }
    }

    // 操作之后-单条
    public void afterWithdrawOperationWithSingle(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        final FormOperate operate = (FormOperate) args.getSource();
        final String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);

        // Only runs flagged "1" are handled; the final run with "0" and any other value pass
        // through untouched.
        if (HRStringUtils.equals(isOpCancel,"1")) {
            // 隐藏提示信息
            final OperationResult operationResult = args.getOperationResult();
            // Messages of the check run are suppressed; when it has failures nothing further
            // opens.
            operationResult.setShowMessage(false);

            final List<Object> failPkId = operationResult.getAllErrorOrValidateInfo().stream()
                    .map(IOperateInfo::getPkValue)
                    .distinct()
                    .collect(Collectors.toList());

            final int failSize = failPkId.size();
            if (failSize == 0) {
                showWithdrawWindowForm(formPlugin);
            }
        }
    }

    // 原因录入全选（才能操作）回调
    public void withdrawAllCloseCallBack(Map<String, Object> returnData, AbstractFormPlugin formPlugin) {
        // Builds the final run from the reason form's return data: details becomes textedittitle,
        // and "0" lets the before hook pass the operation through.
        final OperateOption option = OperateOption.create();
        final String reason = (String) returnData.get("details");
        final Object batchNumList = returnData.get("batchNumList");
        if(null!=batchNumList){
            // batchNumList is forwarded only when present and is cast to String, so a non-string
            // value throws ClassCastException.
            option.setVariableValue("batchNumList", (String) batchNumList);
        }
        option.setVariableValue("textedittitle", reason);
        option.setVariableValue("isopcancel", "0");
        formPlugin.getView().invokeOperation("withdraw", option);
    }

    // 原因录入部分可操作的回调
    public void withdrawPartCloseCallBack(Map<String, Object> returnData, AbstractFormPlugin formPlugin) {
        final IListView listView = (IListView) formPlugin.getView();

        // Expects the page cache key failpkid to hold a Base64-serialized list of the failing
        // primary keys.
        final String failPkIdString = listView.getPageCache().get("failpkid");
        final List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);

        // Each cached key is wrapped in a ListSelectedRow so removeAll can drop those rows from
        // the selected-row collection, matching by ListSelectedRow equality, before withdraw is
        // invoked.
        final List<ListSelectedRow> failRows = failPkIds.stream()
                .map(ListSelectedRow::new)
                .collect(Collectors.toList());

        final ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        selectedRows.removeAll(failRows);

        // Unlike withdrawAllCloseCallBack, no batchNumList is forwarded on this path.
        final String reason = (String) returnData.get("details");

        final OperateOption option = OperateOption.create();
        option.setVariableValue("textedittitle", reason);
        option.setVariableValue("isopcancel", "0");
        listView.invokeOperation("withdraw", option);
    }
    /**
     * 任免单公示撤回-批量原因录入确认回调
     */
    public void withdrawPartCloseCallBackPublicity(Map<String, Object> returnData, AbstractFormPlugin formPlugin) {
        final IListView listView = (IListView) formPlugin.getView();

        // Here the batch number list is read from the page cache key batchNumList, not from the
        // return data.
        final String batchNumListStr = listView.getPageCache().get("batchNumList");

        final String reason = (String) returnData.get("details");

        final OperateOption option = OperateOption.create();
        option.setVariableValue("textedittitle", reason);
        option.setVariableValue("batchNumList", batchNumListStr);
        option.setVariableValue("isopcancel", "0");
        listView.invokeOperation("withdraw", option);
    }

    /**
     * Opens cadm_withdraw as a modal window; its result comes back under the key withdraw_all,
     * used by both the single-bill path and the all-pass batch path.
     */
    private void showWithdrawWindowForm(AbstractFormPlugin formPlugin) {
        final IFormView view = formPlugin.getView();

        final FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_withdraw");
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "withdraw_all"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);//模态窗口
        view.showForm(showParameter);
    }

    /**
     * 处理所有单据都符合条件的情况
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // All rows passed, so the reason form opens directly with no summary page.
        this.showWithdrawWindowForm(formPlugin);

        return true;
    }

    /**
     * 处理部分单据符合条件的情况
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        final IListView listView = (IListView) formPlugin.getView();
        final String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AppointBatchWithdrawFormService_2", "tdc-cadm-formplugin", allRowsSize);
        // Subtraction runs before concatenation, so 12 selected rows with 5 failures give "7".
        final String fitNumLbl = allRowsSize - failSize + "";
        final String fitLbl = ResManager.loadKDString("条符合条件，可操作撤回，", "AppointBatchWithdrawFormService_3", "tdc-cadm-formplugin", new Object[0]);
        final String noFitNumLbl = failSize + "";
        final String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AppointBatchWithdrawFormService_4", "tdc-cadm-formplugin", new Object[0]);
        final String excelName = ResManager.loadKDString("撤回操作确认数据", "AppointBatchWithdrawFormService_5", "tdc-cadm-formplugin", new Object[0]);
        final String reasonName = ResManager.loadKDString("撤回原因", "AppointBatchWithdrawFormService_6", "tdc-cadm-formplugin", new Object[0]);

        // createExcelData
        final List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // Rows depend on exportBills already being set, and their map keys must match the head
        // keys built in createExcelHeadData.
        final List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        // A reason-entry confirm page is used instead of a plain batch page, with reasonName
        // labelling the reason field.
        final FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, reasonName, "");
        // Closing it reports back under withdraw_part, distinct from the withdraw_all key of the
        // reason form.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "withdraw_part"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AppointBatchWithdrawFormService_7", "tdc-cadm-formplugin", new Object[0]));
        listView.showForm(confirmPage);
        return true;
    }

    /**
     * 初始化导出的表头数据
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The operation's view is cast to IListView, so heads are only built for list-side
        // batches; the bill form id picks the status column title.
        final IListView listView = (IListView) operate.getView();
        final String formId = listView.getBillFormId();
        final List<HRExportHeadObject> headDataList = new ArrayList<>(16);

        //设置表头
        headDataList.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "AppointBatchWithdrawFormService_8", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "AppointBatchWithdrawFormService_9", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "AppointBatchWithdrawFormService_10", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.aposition.name" , ResManager.loadKDString("拟任岗位", "AppointBatchWithdrawFormService_11", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.ajob.name" , ResManager.loadKDString("拟任职位", "AppointBatchWithdrawFormService_16", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.astandardposition.name" , ResManager.loadKDString("拟任标准岗位", "AppointBatchWithdrawFormService_17", "tdc-cadm-formplugin", new Object[0])));
        // One column key serves three sources; the row builder fills it from position, job or
        // standard position according to the bill's position type.
        headDataList.add(new HRExportHeadObject("nominatebill.dposition.name" , ResManager.loadKDString("拟免任岗", "AppointBatchWithdrawFormService_12", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.appointstatus" , ResManager.loadKDString("任免状态", "AppointBatchWithdrawFormService_13", "tdc-cadm-formplugin", new Object[0])));

        // The title of this column comes from the service per form id rather than from a resource
        // string.
        headDataList.add(new HRExportHeadObject("actstatus", cadmFormService.getActBillStatusDesc(formId)));
        headDataList.add(new HRExportHeadObject(EXCEL_IS_OPERABLE, ResManager.loadKDString("是否可撤回", "AppointBatchWithdrawFormService_14", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject(EXCEL_CANNOT_OPERATE_REASON, ResManager.loadKDString("不可撤回的原因", "AppointBatchWithdrawFormService_15", "tdc-cadm-formplugin", new Object[0])));

        return headDataList;
    }

    /**
     * 解析操作结果数据，初始化导出数据
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        final List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Messages are grouped by numeric primary key; a bill with several entries gets them
        // joined by the system line separator, so messages A and B for bill 5 become A, a line
        // break, then B.
        final Map<Long, String> errorInfo = allErrorOrValidateInfo.stream()
                .collect(Collectors.toMap(opInfo -> Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));

        final List<Map<String, Object>> exportData = new ArrayList<>(10);

        // Rows follow the stored bills rather than the operation result, so a stored bill with no
        // error entry is listed as operable.
        final DynamicObject[] actBills = getExportBills();
        for (DynamicObject actBill : actBills) {
            final Map<String, Object> excelRowData = new HashMap<>(16);
            //填充数据
            excelRowData.put("billno", actBill.get("billno"));
            excelRowData.put("name", actBill.getString("person.name"));
            excelRowData.put("number", actBill.getString("person.number"));
            excelRowData.put("nominatebill.aposition.name", actBill.getString("nominatebill.aposition.name"));
            excelRowData.put("nominatebill.ajob.name", actBill.getString("nominatebill.ajob.name"));
            excelRowData.put("nominatebill.astandardposition.name", actBill.getString("nominatebill.astandardposition.name"));
            // Only the three known position types fill the dismissed-position cell; any other
            // value leaves that key out of the row.
            String positionType = actBill.getString("nominatebill.positiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                excelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.dposition.name"));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                excelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.djob.name"));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                excelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.dstandardposition.name"));
            }
            final String appointStatus = actBill.getString("nominatebill.appointstatus");
            // The raw appointment status value is turned into its display name through
            // AppointStatusEnum.
            excelRowData.put("nominatebill.appointstatus", AppointStatusEnum.getEnumByVal(appointStatus).getName());

            excelRowData.put("actstatus", cadmFormService.getStatusName(actBill));
            // The long id is autoboxed to match the Long keys of errorInfo; a bill with no entry
            // gets null.
            final long billId = actBill.getLong("id");
            final String errorMessage = errorInfo.get(billId);
            // Operable shows the yes text when the message is null or empty and the no text
            // otherwise; the reason column holds the joined messages or null.
            excelRowData.put(EXCEL_IS_OPERABLE, HRStringUtils.isEmpty(errorMessage) ?
                    ResManager.loadKDString("是", "AppointBatchWithdrawFormService_18", "tdc-cadm-formplugin", new Object[0]) :
                    ResManager.loadKDString("否", "AppointBatchWithdrawFormService_19", "tdc-cadm-formplugin", new Object[0]));
            excelRowData.put(EXCEL_CANNOT_OPERATE_REASON, errorMessage);
            exportData.add(excelRowData);
        }

        return exportData;
    }

    public DynamicObject[] getExportBills() {
        return exportBills;
    }

    /**
     * Stores the array reference as given; it must be called with the bills to list before
     * createExcelExportData runs.
     */
    public void setExportBills(DynamicObject[] exportBills) {
        this.exportBills = exportBills;
    }
}
