/*
 * Shows a confirmation dialog when a batch delete on a list passes validation for only some of the
 * selected rows. It builds localized labels holding the total, passing and failing counts, plus an
 * Excel head and body from AppointOpExcelExportService. The head columns depend on the operation
 * key and bill form id. The body rows come from the bills that match the selected primary keys.
 * The dialog reports its close back to the calling plugin under the key "listdelete".
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * 批量删除相关的逻辑处理操作服务
 */
public class AppointBatchDeleteFormService extends BatchOpBaseFormService {


    /**
     * One service instance is shared by the whole class and used only to load the selected bills
     * for the Excel rows.
     */
    private static final NominateApplicationService nominateApplicationService =
            ServiceFactory.getService(NominateApplicationService.class);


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

        // The cast assumes the plugin's view is a list view, and any other view type throws
        // ClassCastException.
        IListView listView = (IListView) formPlugin.getView();

        /*
         * 共选择{0}条数据，其中：
         */
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：",
                "AppointBatchDeleteFormService_0", "tdc-cadm-formplugin",
                new Object[]{allRowsSize});
        /*
         * 条符合条件，可操作删除，
         */
        String fitNumLbl = allRowsSize - failSize + "";
        // The passing count printed before this label is the total minus the failures, so 5
        // selected with 2 failing gives "3".
        String fitLbl = ResManager.loadKDString("条符合条件，可操作删除，",
                "AppointBatchDeleteFormService_1", "tdc-cadm-formplugin");
        /*
         * 条不符合条件，将为你跳过
         */
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过",
                "AppointBatchDeleteFormService_2", "tdc-cadm-formplugin");
        /*
         * 删除操作确认数据
         */
        String excelName = ResManager.loadKDString("删除操作确认数据",
                "AppointBatchDeleteFormService_3", "tdc-cadm-formplugin");
        /*
         * 删除选中的数据后将无法恢复，确定要继续吗？
         */
        String finalLbl = ResManager.loadKDString("删除选中的数据后将无法恢复，确定要继续吗？",
                "AppointBatchDeleteFormService_4", "tdc-cadm-formplugin");

        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);

        // The counts are passed as strings beside their labels, and the Excel data is built before
        // the page is requested.
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl
                , finalLbl, excelName, exportDataList, headDataList);
        // Closing the dialog is reported back to formPlugin under "listdelete", so the handler
        // there must use the same key.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "listdelete"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认",
                "AppointBatchDeleteFormService_5", "tdc-cadm-formplugin"));
        listView.showForm(confirmPage);

        // Returning true tells the base class that the partial failure has been handled by showing
        // the dialog.
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        // The operation key and the list's bill form id together choose which columns the export
        // service produces.
        String opKey = operate.getOperateKey();
        IListView listView = (IListView) operate.getView();
        String formId = listView.getBillFormId();

        AppointOpExcelExportService excelExportService = new AppointOpExcelExportService();
        return excelExportService.createExcelHeadData(opKey, formId);
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // 获取列表选中行集合
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        // All selected rows are loaded, not only the failing ones. Each primary key goes through
        // toString and Long.valueOf, so a non-numeric key throws NumberFormatException.
        DynamicObject[] appointBills = nominateApplicationService.queryNominateBillsByIds("person,employee," + "billno,aposition,dposition,appointstatus,nominatestatus,ajob,djob,dstandardposition,astandardposition,dismisstenure", pkIds);
        AppointOpExcelExportService excelExportService = new AppointOpExcelExportService();
        // The export service matches the validation messages in operationResult against the loaded
        // bills to fill each row.
        return excelExportService.createExcelExportData(operationResult, appointBills);
    }
}
