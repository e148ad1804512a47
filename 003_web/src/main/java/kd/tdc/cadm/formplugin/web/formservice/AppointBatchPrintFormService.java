/*
 * Guards a batch print on a list and lets the user confirm when some rows fail validation. The
 * pre-operation check cancels any selection over ten rows and passes smaller ones to the base
 * validator. On partial failure it shows a confirmation dialog whose Excel lists every bill in
 * exportBills, with a yes/no print flag and the joined failure messages. That dialog closes back
 * to the plugin under "listprintok". printPartCloseCallBack then removes the failed keys, read
 * from the page cache, from the selection and invokes "listprint" again. exportBills must be set
 * through setExportBills before the Excel rows are built.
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
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.cadm.formplugin.web.resume.CadreResumeListPlugin;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * 任免批量打印服务类，所有功能为校验、将错误信息呈现为等待用户确认的excel形式
 */
public class AppointBatchPrintFormService extends BatchOpBaseFormService {


    /**
     * Per-instance bill array that feeds the Excel body. It stays null until setExportBills is
     * called, and a null value makes createExcelExportData throw NullPointerException.
     */
    private DynamicObject[] exportBills;






    private static final String EXCEL_IS_OPERABLE = "isoperable"; //批量打印的Excel是否可以打印的标识属性
    private static final String EXCEL_CANNOT_OPERATE_REASON = "cannotoperatereason";//批量Excel不可以操作的原因
    /**
     * This limit and the hard-coded "10" in the error message must change together.
     */
    private static final int MAX_SELECT_ROWS = 10;

    /**
     * Expects the page cache key "failpkid" to hold a Base64-serialized list of failed primary
     * keys. Each key is wrapped in a ListSelectedRow and removed from the live selection, so the
     * reinvoked print runs only on the rows that passed.
     */
    public void printPartCloseCallBack(CadreResumeListPlugin formPlugin){
        IListView listView = (IListView) formPlugin.getView();
        String failPkIdString = listView.getPageCache().get("failpkid");
        List<Object> failPkIds = (List<Object>) SerializationUtils.deSerializeFromBase64(failPkIdString);
        List<ListSelectedRow> failRows = failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList());
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        selectedRows.removeAll(failRows);

        // The reinvoked "listprint" carries isopcancel set to "0" as an operation variable.
        OperateOption option = OperateOption.create();
        option.setVariableValue("isopcancel", "0");
        listView.invokeOperation("listprint", option);
    }

    @Override
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, String operateKey, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        int size = selectedRows.size();
        // The row limit is checked before any validator runs, so selecting 11 rows cancels at once
        // without validating a single row.
        if (size > MAX_SELECT_ROWS){
            listView.showErrorNotification(ResManager.loadKDString("一次最多打印10份履历。",
                    "CadreResumeListPlugin_0", "tdc-cadm-formplugin"));
            beforeDoOperationEventArgs.setCancel(true);
            // Returning here keeps the base validator from running on an operation that is already
            // cancelled.
            return;
        }
        super.callValidatorBeforeDoOperation(beforeDoOperationEventArgs, operateKey, formPlugin);
    }

    /**
     * 操作校验的结果部分失败时的处理方法
     *
     * @param operationResult 操作校验的结果
     * @param operate         当前操作
     * @param allRowsSize     校验前选中数据总条数
     * @param failSize        校验不通过的数据数量
     * @param formPlugin      当前界面的插件类
     * @return 若有处理返回true，若无未处理，中断操作校验
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {

        IListView listView = (IListView) formPlugin.getView();


        /*
         共选择{0}条数据，其中：
         */
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：",
                "AppointBatchPrintFormService_0", "tdc-cadm-formplugin",
                new Object[]{allRowsSize});

        /*
         条可直接打印，
         */
        String fitNumLbl = allRowsSize - failSize + "";
        // The printable count is the total minus the failures, so 7 selected with 2 incomplete
        // gives "5".
        String fitLbl = ResManager.loadKDString("条可直接打印，",
                "AppointBatchPrintFormService_1", "tdc-cadm-formplugin");

        /*
         条信息不完整，将为您忽略，
         */
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条信息不完整，将为您忽略，",
                "AppointBatchPrintFormService_2", "tdc-cadm-formplugin");

        /*
         打印操作确认数据
         */
        String excelName = ResManager.loadKDString("打印操作确认数据",
                "AppointBatchPrintFormService_3", "tdc-cadm-formplugin");

        /*
         继续打印？
         */
        String finalLbl = ResManager.loadKDString("继续打印？",
                "AppointBatchPrintFormService_4", "tdc-cadm-formplugin");


        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl,
                noFitLbl, finalLbl, excelName, exportDataList, headDataList);
        // The user's answer returns to formPlugin under "listprintok", so the handler there must
        // use this key.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "listprintok"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认",
                "AppointBatchPrintFormService_5", "tdc-cadm-formplugin"));
        listView.showForm(confirmPage);
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {

        // The value 16 is only an initial capacity; seven columns are added.
        List<HRExportHeadObject> headDataList = new ArrayList<>(16);

        // 姓名：name
        headDataList.add(new HRExportHeadObject("name",
                ResManager.loadKDString("姓名", "AppointBatchPrintFormService_6",
                        "tdc-cadm-formplugin", new Object[0])));
        // 工号：number
        headDataList.add(new HRExportHeadObject("number",
                ResManager.loadKDString("工号", "AppointBatchPrintFormService_7",
                        "tdc-cadm-formplugin", new Object[0])));
        // 性别
        headDataList.add(new HRExportHeadObject("gender",
                ResManager.loadKDString("性别", "AppointBatchPrintFormService_8",
                        "tdc-cadm-formplugin", new Object[0])));
        // 单位
        headDataList.add(new HRExportHeadObject("workunit",
                ResManager.loadKDString("单位", "AppointBatchPrintFormService_10",
                        "tdc-cadm-formplugin", new Object[0])));
        // 职务
        headDataList.add(new HRExportHeadObject("position",
                ResManager.loadKDString("职务", "AppointBatchPrintFormService_11",
                        "tdc-cadm-formplugin", new Object[0])));
        //是否可以打印
        headDataList.add(new HRExportHeadObject(EXCEL_IS_OPERABLE,
                ResManager.loadKDString("是否可以打印", "AppointBatchPrintFormService_14",
                        "tdc-cadm-formplugin", new Object[0])));
        //不可打印的原因
        headDataList.add(new HRExportHeadObject(EXCEL_CANNOT_OPERATE_REASON,
                ResManager.loadKDString("不可打印的原因", "AppointBatchPrintFormService_15",
                        "tdc-cadm-formplugin", new Object[0])));

        // The column keys here must match the map keys written in createExcelExportData, or the
        // columns come out empty.
        return headDataList;
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult,
                                                              FormOperate operate, AbstractFormPlugin formPlugin) {
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // Messages are keyed by bill id after toString and Long.valueOf on the primary key.
        // Several messages for one bill are joined with the platform line separator instead of
        // throwing on a duplicate key, so id 100 with messages A and B maps to "A" newline "B".
        Map<Long, String> errorInfo = allErrorOrValidateInfo
                .stream()
                .collect(Collectors.toMap(opInfo ->
                                Long.valueOf(opInfo.getPkValue().toString()), IOperateInfo::getMessage,
                        (v1, v2) -> v1 + System.lineSeparator() + v2));


        List<Map<String, Object>> exportData = new ArrayList<>(10);
        // Rows are built from exportBills, not from the current selection, so the export lists
        // exactly the bills that were set.
        DynamicObject[] actBills = getExportBills();
        for (DynamicObject actBill : actBills) {
            // This id is looked up in the error map. A bill with no message gets a null reason and
            // is marked "是" (printable), because the null counts as empty.
            long billId = actBill.getLong("id");

            Map<String, Object> excelRowData = new HashMap<>(16);

            //业务信息
            /*
             * 姓名
             */
            excelRowData.put("name", actBill.getString("person.name"));
            /*
             * 工号
             */
            excelRowData.put("number", actBill.getString("person.number"));
            /*
             * 性别
             */
            excelRowData.put("gender", actBill.getString("gender.name"));
            /*
             * 单位
             */
            excelRowData.put("workunit", actBill.getString("workunit"));
            /*
             * 职务
             */
            excelRowData.put("position", actBill.getString("position"));
            /*
             * 是否可操作
             */
            String errorMessage = errorInfo.get(billId);
            /*
             是
             */
            /*
             否
             */
            excelRowData.put(EXCEL_IS_OPERABLE,
                    HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是",
                            "AppointBatchPrintFormService_16", "tdc-cadm-formplugin", new Object[0]) : ResManager.loadKDString("否",
                            "AppointBatchPrintFormService_17", "tdc-cadm-formplugin", new Object[0]));
            /*
             * 不可操作的原因
             */
            excelRowData.put(EXCEL_CANNOT_OPERATE_REASON, errorMessage);

            // Rows are added in the same order as the exportBills array.
            exportData.add(excelRowData);
        }

        return exportData;
    }



    public DynamicObject[] getExportBills() {
        return exportBills;
    }

    /**
     * Stores the array reference as given; it is not copied.
     */
    public void setExportBills(DynamicObject[] exportBills) {
        this.exportBills = exportBills;
    }
}
