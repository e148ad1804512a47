/*
 * Runs a batch reject on a list of appointment bills in two stages. When every selected row passes
 * validation, a modal "cadm_reject" form asks for a reason and closes with action "reject_all".
 * When some rows fail, a confirmation page shows the counts and an Excel of per-bill results, and
 * closes with action "reject_part". The two close-callback methods read the reason from "details"
 * and invoke "reject" again, passing the reason and "isopcancel" = "0" as option variables. The
 * partial callback first removes the failing rows, which it reads from the page cache under
 * "failpkid". Excel rows are built from bills that must be supplied through setExportBills before
 * createExcelExportData runs.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * <p>批量-任免批量工作流操作-驳回服务类</p>
 **/
public class AppointBatchRejectFormService extends BatchOpBaseFormService {
    /**
     * Column key for the yes/no operable flag. It must equal the "isoperable" header key in
     * createExcelHeadData, or the value lands in no column.
     */
    private static final String EXCEL_IS_OPERABLE = "isoperable";
    /**
     * Column key for the joined failure messages. It must equal the "cannotoperatereason" header
     * key.
     */
    private static final String EXCEL_CANNOT_OPERATE_REASON = "cannotoperatereason";
    /**
     * Shared by all instances. It supplies the header text of the activity-status column and each
     * bill's status name.
     */
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    /**
     * Bills that become Excel rows. It is read only by createExcelExportData, whose loop
     * dereferences it, so it must be set first.
     */
    private DynamicObject[] exportBills;

    /**方法描述：显示驳回表单
     * @param formPlugin 表单插件实例
     **/
    private void showRejectWindowForm(AbstractFormPlugin formPlugin) {
        // Builds a modal form whose close event goes back to the plugin with action id
        // "reject_all". rejectAllCloseCallBack reads the "details" value this form returns.
        IFormView view = formPlugin.getView();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_reject");
        // The action id lets the plugin tell this close event apart from the "reject_part"
        // confirmation page.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "reject_all"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        view.showForm(showParameter);
    }

    /**全部成功情况，关闭回调
     * @param returnData 表单返回的表数据，此处只取原因 details
     * @param formPlugin 表单插件实例
     **/
    public void rejectAllCloseCallBack(Map<String, Object> returnData, AbstractFormPlugin formPlugin) {
        // The reason is passed as the "textedittitle" option variable. "isopcancel" = "0" marks
        // this run as a re-invocation after the reason form.
        OperateOption option = OperateOption.create();
        String reason = (String) returnData.get("details");
        option.setVariableValue("textedittitle", reason);
        option.setVariableValue("isopcancel", "0");

        // Runs "reject" on the current view with these variables attached.
        formPlugin.getView().invokeOperation("reject", option);
    }
    /**部分成功情况，关闭回调
     * @param returnData 表单返回的表数据，此处只取原因 details
     * @param formPlugin 表单插件实例
     **/
    public void rejectPartCloseCallBack(Map<String, Object> returnData, AbstractFormPlugin formPlugin) {
        // Assumes the plugin's view is a list view; any other view type fails on this cast.
        IListView listView = (IListView) formPlugin.getView();

        // Expects a Base64-serialized List of primary keys under "failpkid" in the page cache.
        String failPkIdString = (String) listView.getPageCache().get("failpkid");
        List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);
        // Wraps each failing key in a ListSelectedRow so the keys can be removed from the view's
        // selected-row collection.
        List<ListSelectedRow> failRows = failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList());

        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Removes the failing rows from the collection returned by getSelectedRows before "reject"
        // is invoked.
        selectedRows.removeAll(failRows);

        // The reason comes from the confirmation page's "details" value, the same key the
        // full-success form uses.
        String reason = (String) returnData.get("details");

        OperateOption option = OperateOption.create();
        option.setVariableValue("textedittitle", reason);
        option.setVariableValue("isopcancel", "0");

        listView.invokeOperation("reject", option);
    }

    /**
     * Opens the reason form instead of continuing. The actual reject happens later, in
     * rejectAllCloseCallBack.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate,
                                                        AbstractFormPlugin formPlugin) {

        // 显示驳回原因填写表单
        this.showRejectWindowForm(formPlugin);

        // 阻止后续操作
        return true;
    }

    /**
     * Builds the label pieces of the confirmation page, together with the Excel head and row data,
     * and shows the page on the list view.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate,
                                                      int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {

        // 给出提示信息，可以操作的行，显示填写驳回原因表单给出excel确认
        IListView listView = (IListView) formPlugin.getView();

        // A-驳回:提示:共选择{0}条数据，其中：
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "AppointBatchRejectFormService_0", "tdc-cadm-formplugin", new Object[]{allRowsSize});
        // XX
        String fitNumLbl = allRowsSize - failSize + "";
        // XX（数字）条符合条件，可操作驳回，
        String fitLbl = ResManager.loadKDString("条符合条件，可操作驳回，", "AppointBatchRejectFormService_1", "tdc-cadm-formplugin", new Object[0]);
        // YY
        String noFitNumLbl = failSize + "";
        // YY条不符合条件，将为你跳过
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "AppointBatchRejectFormService_2", "tdc-cadm-formplugin", new Object[0]);
        // “xxxx”导出的excel名称
        String excelName = ResManager.loadKDString("驳回操作确认数据", "AppointBatchRejectFormService_3", "tdc-cadm-formplugin", new Object[0]);

        // Label for the reason input on the confirmation page.
        String reasonName = ResManager.loadKDString("驳回原因", "AppointBatchRejectFormService_4", "tdc-cadm-formplugin", new Object[0]);

        //流程将被驳回至上一活动环节处理人，且对应单据在当前活动环节将被隐藏，确定请填写以下信息：
        String finalLbl = ResManager.loadKDString("流程将被驳回至上一活动环节处理人，且对应单据在当前活动环节将被隐藏，确定请填写以下信息：", "AppointBatchRejectFormService_5", "tdc-cadm-formplugin", new Object[0]);

        // 生成错误数据的excel
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // Depends on exportBills having been set; see createExcelExportData.
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        // 生成确认表单，并给出回调
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl,
                excelName, exportDataList, headDataList, reasonName, finalLbl);
        // "reject_part" routes the close event to the partial-success handling, which drops the
        // failing rows.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "reject_part"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AppointBatchRejectFormService_6", "tdc-cadm-formplugin", new Object[0]));
        listView.showForm(confirmPage);

        return true;
    }

    /**
     * Defines 11 columns. Each key here must match a key in the row maps from
     * createExcelExportData. The list is created with capacity 16.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        IListView listView = (IListView) operate.getView();
        // The bill form id selects the header text of the "actstatus" column.
        String formId = listView.getBillFormId();
        List<HRExportHeadObject> headDataList = new ArrayList(16);
        headDataList.add(new HRExportHeadObject("billno", ResManager.loadKDString("单据编号", "AppointBatchRejectFormService_7", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("name", ResManager.loadKDString("姓名", "AppointBatchRejectFormService_8", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("number", ResManager.loadKDString("工号", "AppointBatchRejectFormService_9", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.aposition.name", ResManager.loadKDString("拟任岗位", "AppointBatchRejectFormService_10", "tdc-cadm-formplugin", new Object[0])));

        headDataList.add(new HRExportHeadObject("nominatebill.ajob.name", ResManager.loadKDString("拟任职位", "AppointBatchRejectFormService_17", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.astandardposition.name", ResManager.loadKDString("拟任标准岗位", "AppointBatchRejectFormService_18", "tdc-cadm-formplugin", new Object[0])));

        // One column holds the dismissal target whatever the position type. createExcelExportData
        // fills it from the dposition, djob or dstandardposition name.
        headDataList.add(new HRExportHeadObject("nominatebill.dposition.name", ResManager.loadKDString("拟免任岗", "AppointBatchRejectFormService_11", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("nominatebill.appointstatus", ResManager.loadKDString("任免状态", "AppointBatchRejectFormService_12", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("actstatus", cadmFormService.getActBillStatusDesc(formId)));
        headDataList.add(new HRExportHeadObject("isoperable", ResManager.loadKDString("是否可驳回", "AppointBatchRejectFormService_13", "tdc-cadm-formplugin", new Object[0])));
        headDataList.add(new HRExportHeadObject("cannotoperatereason", ResManager.loadKDString("不可驳回的原因", "AppointBatchRejectFormService_14", "tdc-cadm-formplugin", new Object[0])));

        return headDataList;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate,
                                                              AbstractFormPlugin formPlugin) {
        // Turns all error and validation infos into a map from bill id to message.
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // 获取错误单据信息
        Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap(opInfo ->
                Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage, (v1, v2) -> v1 + System.lineSeparator() + v2));
        // 封装excel行数据
        List<Map<String, Object>> exportData = new ArrayList(10);
        // One row is made for each supplied bill, passing or failing; the operation result only
        // decides the last two columns.
        DynamicObject[] actBills = this.getExportBills();
        for (DynamicObject actBill : actBills) {
            Map<String, Object> excelRowData = new HashMap<>(16);
            excelRowData.put("billno", actBill.get("billno"));
            excelRowData.put("name", actBill.getString("person.name"));
            excelRowData.put("number", actBill.getString("person.number"));
            excelRowData.put("nominatebill.aposition.name", actBill.getString("nominatebill.aposition.name"));

            excelRowData.put("nominatebill.ajob.name", actBill.getString("nominatebill.ajob.name"));
            excelRowData.put("nominatebill.astandardposition.name", actBill.getString("nominatebill.astandardposition.name"));

            // The dismissal column is chosen by position type. If the type matches none of the
            // three enum numbers, the key stays out of this row's map.
            String positionType = actBill.getString("nominatebill.positiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                excelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.dposition.name"));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                excelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.djob.name"));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                excelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.dstandardposition.name"));
            }

            String appointStatus = actBill.getString("nominatebill.appointstatus");
            // The stored status value is mapped through AppointStatusEnum to its display name.
            excelRowData.put("nominatebill.appointstatus", AppointStatusEnum.getEnumByVal(appointStatus).getName());

            excelRowData.put("actstatus", cadmFormService.getStatusName(actBill));

            // The id is a primitive long. It is autoboxed for the lookup, so it matches the Long
            // keys built above.
            long billId = actBill.getLong("id");
            String errorMessage = errorInfo.get(billId);
            // A bill with no message, or an empty one, gets "是" (yes); any message gives "否" (no).
            excelRowData.put(EXCEL_IS_OPERABLE, HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "AppointBatchRejectFormService_15", "tdc-cadm-formplugin", new Object[0]) :
                    ResManager.loadKDString("否", "AppointBatchRejectFormService_16", "tdc-cadm-formplugin", new Object[0]));
            // For bills without errors this stores null, so the reason cell holds no text.
            excelRowData.put(EXCEL_CANNOT_OPERATE_REASON, errorMessage);
            exportData.add(excelRowData);
        }
        return exportData;
    }

    /**
     * Returns the bills read when building Excel rows.
     */
    public DynamicObject[] getExportBills() {
        return this.exportBills;
    }

    /**
     * Supplies the bills for the Excel export. It must be called before createExcelExportData.
     */
    public void setExportBills(DynamicObject[] exportBills) {
        this.exportBills = exportBills;
    }
}
