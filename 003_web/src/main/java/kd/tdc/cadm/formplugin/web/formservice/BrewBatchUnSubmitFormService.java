/*
 * Drives the batch withdrawal of brew bills from a list view. When every selected row passes
 * validation, the reason form opens at once. When some rows fail, a confirmation page first shows
 * the pass and fail counts and an exportable sheet of the selected bills, then asks for a reason.
 * Both pages register the same "revocation" close callback, so doOperationClosedCallBack handles
 * either page's return data. It drops the failed rows cached under "failpkid" from the selection
 * and runs "revocation" with the reason attached.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

public class BrewBatchUnSubmitFormService extends BatchOpBaseFormService {

    /**
     * 酝酿单应用服务
     */
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);

    /**
     * No row failed validation, so the confirmation step is skipped and the reason form opens
     * directly.
     */
    @Override
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        showRevocationForm(formPlugin);
        return true;
    }

    /**
     * The confirmation text is assembled from the counts: for example, 10 selected rows with 3
     * failures give a fit count of "7" and a non-fit count of "3".
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        // The form plugin's view is cast to a list view, so these hooks only work when the
        // operation runs from a list.
        IListView listView=(IListView) formPlugin.getView();
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：",
                "BrewBatchUnSubmitFormService_0", "tdc-cadm-formplugin", allRowsSize);
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可操作撤销，",
                "BrewBatchUnSubmitFormService_1", "tdc-cadm-formplugin");
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过",
                "BrewBatchUnSubmitFormService_2", "tdc-cadm-formplugin");
        String excelName = ResManager.loadKDString("撤销操作确认数据",
                "BrewBatchUnSubmitFormService_3", "tdc-cadm-formplugin");
        String reasonName = ResManager.loadKDString("撤销原因",
                "BrewBatchUnSubmitFormService_4", "tdc-cadm-formplugin");
        String finalLbl = ResManager.loadKDString("撤销成功后，酝酿动议单将回退至酝酿中状态，确定请填写以下信息：",
                "BrewBatchUnSubmitFormService_5", "tdc-cadm-formplugin");
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // The export is built from the whole current selection plus the operation result, which
        // the export service also receives.
        List<Map<String,Object>> exportDataList =createExcelExportData(operationResult,operate,formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl,fitNumLbl,fitLbl,noFitNumLbl,noFitLbl,excelName,exportDataList,headDataList,reasonName,finalLbl);
        //关闭回调
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "revocation"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认","BrewBatchUnSubmitFormService_6", "tdc-cadm-formplugin"));
        listView.showForm(confirmPage);
        return  true;
    }

    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        // A String return is used directly as the reason. Any other return is read as a map: a
        // false "iscofirm" flag means nothing runs, otherwise "details" supplies the reason,
        // falling back to an empty string.
        String revokeReason="";
        if(returnData instanceof  String){
            revokeReason=returnData.toString();
        }else {
            Map<String, Object> returnMap = (Map<String, Object>) returnData;
            Boolean isconfirm = (Boolean) returnMap.get("iscofirm");
            if (! isconfirm) {
                return;
            }
            revokeReason = HRObjectUtils.isEmpty(returnMap.get("details")) ? "" : returnMap.get("details").toString();
        }
        IListView listView = (IListView) formPlugin.getView();
        String failPkIdString = listView.getPageCache().get("failpkid");
        // Failed primary keys are cached as a Base64-serialized list. Turning them into
        // ListSelectedRow objects lets removeAll strip them from the selection, so the operation
        // runs only on rows that passed. The cache entry is then removed so a later run does not
        // reuse stale ids.
        if (!HRStringUtils.isEmpty(failPkIdString)) {
            List<Object> failPkIds = SerializationUtils.deSerializeFromBase64(failPkIdString);
            List<ListSelectedRow> failRows = failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList());
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            selectedRows.removeAll(failRows);
            listView.getPageCache().remove("failpkid");
        }
        // The reason reaches the operation as the "withdrawreason" variable, with "isopcancel" set
        // to "0". Invoking "revocation" on the list runs it against the trimmed selection.
        OperateOption option = OperateOption.create();
        option.setVariableValue("withdrawreason", revokeReason);
        option.setVariableValue("isopcancel", "0");
        listView.invokeOperation("revocation", option);
    }

    /**
     * Confirmation callback; it opens the same reason form as the all-success path.
     */
    @Override
    public void doOperationConfirmCallBack(AbstractFormPlugin formPlugin) {
        // 显示撤销页面
        showRevocationForm(formPlugin);
    }

    /**
     * Column headers depend only on the operation key, which BrewOpExcelExportService resolves.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        BrewOpExcelExportService excelExportService=new BrewOpExcelExportService();
        return excelExportService.createExcelHeadData(operate.getOperateKey());
    }

    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Loads the selected bills by id with only the fields the export needs. Primary keys are
        // parsed from their string form with Long.valueOf, so they must be numeric.
        IListView listView = (IListView) formPlugin.getView();
        //查询选择的行数据的id
        List<Long> pkIds = listView.getSelectedRows().stream().map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString())).collect(Collectors.toList());
        //补充查询酝酿单里面的具体字段
        DynamicObject[] allNotices = brewBillApplicationService.getBrewBillByIds("id,billno,brewstatus,brewposition,withdrawreason,positiontype,brewjob,brewstandardposition", pkIds);

        BrewOpExcelExportService excelExportService=new BrewOpExcelExportService();
        return excelExportService.createExcelExportData(operationResult, allNotices);
    }


    /**
     * 显示撤销页面
     * @param formPlugin
     */
    private void showRevocationForm(AbstractFormPlugin formPlugin) {
        // 显示form
        FormShowParameter formShowParameter = new FormShowParameter();
        // Opens the modal "cadm_unsubmitbrew" form, registered under the same "revocation"
        // callback key as the confirmation page.
        formShowParameter.setFormId("cadm_unsubmitbrew");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "revocation"));
        formPlugin.getView().showForm(formShowParameter);
    }
}
