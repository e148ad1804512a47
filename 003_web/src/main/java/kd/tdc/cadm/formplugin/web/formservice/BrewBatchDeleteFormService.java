/*
 * Supplies the batch-delete hooks for brew bills on a list page: a confirmation page for a partial
 * validation failure and the Excel export attached to it. Both the headers and the rows come from
 * a BrewOpExcelExportService, which builds the rows from the selected bills, loaded by id,
 * together with the operation result.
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
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * description: 酝酿批量删除
 */
public class BrewBatchDeleteFormService extends BatchOpBaseFormService {
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);
    /**
     * Counts here are rows, not batches; for example, 10 selected rows with 3 failing show 7
     * deletable and 3 skipped, followed by a warning that the deletion cannot be undone.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "BrewBatchDeleteFormService_0", "tdc-cadm-formplugin", new Object[]{ allRowsSize });
        String fitNumLbl = "" + (allRowsSize - failSize);
        String fitLbl = ResManager.loadKDString("条符合条件，可操作删除，", "BrewBatchDeleteFormService_1", "tdc-cadm-formplugin", new Object[0]);
        String noFitNumLbl = "" + failSize;
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "BrewBatchDeleteFormService_2", "tdc-cadm-formplugin", new Object[0]);
        String excelName = ResManager.loadKDString("删除操作确认数据", "BrewBatchDeleteFormService_3", "tdc-cadm-formplugin", new Object[0]);
        String finalLbl = ResManager.loadKDString("删除选中的数据后将无法恢复，确定要继续吗？", "BrewBatchDeleteFormService_4", "tdc-cadm-formplugin", new Object[0]);
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName, exportDataList, headDataList);
        // The close callback's action id is the operation key itself, so the plugin's close
        // handler can match it to the delete it confirms.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "BrewBatchDeleteFormService_5", "tdc-cadm-formplugin", new Object[0]));
        formPlugin.getView().showForm(confirmPage);
        return true;
    }

    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        BrewOpExcelExportService excelExportService = new BrewOpExcelExportService();
        return excelExportService.createExcelHeadData(operate.getOperateKey());
    }

    /**
     * Loads every selected row, passing or failing, with only the listed fields, and passes the
     * bills and the operation result to the export service to form the rows.
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        List<Map<String, Object>> result;
        IListView listView = (IListView)formPlugin.getView();
        // Primary keys are parsed from their string form into Long, so a non-numeric key would
        // throw NumberFormatException.
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> {
            return Long.valueOf(selectedRow.getPrimaryKeyValue().toString());
        }).collect(Collectors.toList());
        DynamicObject[] brewBills = brewBillApplicationService.getBrewBillByIds("id,billno,brewstatus,brewposition,withdrawreason,positiontype,brewjob,brewstandardposition", pkIds);
        BrewOpExcelExportService excelExportService = new BrewOpExcelExportService();
        result = excelExportService.createExcelExportData(operationResult, brewBills);

        return result;
    }
}
