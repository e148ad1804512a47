/*
 * Drives the withdraw action on publicity bills from both a bill page and a list page, grouping
 * the bills by their publicity batch number. Each entry point cancels the user's click and re-runs
 * the same operation through OperationServiceHelper with the option variable isopcancel set to "1"
 * to collect validation failures. It then either opens the cadm_pubwithdraw dialog for the
 * affected batches or reports the failures. On the list path, a partial failure is recorded in the
 * list's page cache (failpkid, batchNumList, errorInfo, batchNumMappingError) before a
 * confirmation page is built, because that page's Excel export reads those entries back. The Excel
 * columns and the bills to export come from AppointBatchWithdrawFormService.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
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
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.batchopbase.BatchOpBaseFormService;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * description: 任免公示
 */
public class AppointPublicityWithdrawFormService extends BatchOpBaseFormService {
    /**
     * Service instances are resolved once through ServiceFactory and shared by every call; SERVICE
     * loads publicity bills either by id or by batch number.
     */
    private static final PublicityBillApplicationService SERVICE = ServiceFactory.getService(PublicityBillApplicationService.class);
    private static final AppointBatchWithdrawFormService APPOINT_BATCH_WITHDRAW_FORM_SERVICE = ServiceFactory.getService(AppointBatchWithdrawFormService.class);
    private static final CadmFormService CADM_FORM_SERVICE = ServiceFactory.getService(CadmFormService.class);
    /**
     * Keys of the two extra export columns: whether a row can be withdrawn, and the reason it
     * cannot.
     */
    private static final String EXCEL_IS_OPERABLE = "isoperable";
    private static final String EXCEL_CANNOT_OPERATE_REASON = "cannotoperatereason";

    /**
     * Reached from handleValidateResult when some, but not all, selected batches failed; it shows
     * the reason-capturing confirmation page and reports the case as handled.
     */
    @Override
    protected boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        AppointPublicityWithdrawFormService.this.showBatchConfirmPageDefault(operationResult, operate, allRowsSize, failSize, formPlugin);
        return true;
    }

    /**
     * Column headers are taken unchanged from AppointBatchWithdrawFormService.
     */
    @Override
    protected List<HRExportHeadObject> createExcelHeadData(FormOperate operate) {
        return this.APPOINT_BATCH_WITHDRAW_FORM_SERVICE.createExcelHeadData(operate);
    }

    /**
     * Builds one export row per bill returned by AppointBatchWithdrawFormService.getExportBills,
     * combining bill fields with the failure messages that handleValidateResult cached on the list
     * page.
     */
    @Override
    protected List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        List<Map<String, Object>> exportData = new ArrayList(10);
        DynamicObject[] actBills = AppointPublicityWithdrawFormService.this.APPOINT_BATCH_WITHDRAW_FORM_SERVICE.getExportBills();
        // The cast requires a list view, since the error maps read below live in the list page's
        // cache.
        IListView listView = (IListView)formPlugin.getView();
        for (DynamicObject actBill : actBills) {
            Map<String , Object> publicityExcelRowData = Maps.newHashMap();
            publicityExcelRowData.put("billno", actBill.get("billno"));
            publicityExcelRowData.put("name", actBill.getString("person.name"));
            publicityExcelRowData.put("number", actBill.getString("person.number"));

            publicityExcelRowData.put("nominatebill.aposition.name", actBill.getString("nominatebill.aposition.name"));
            publicityExcelRowData.put("nominatebill.ajob.name", actBill.getString("nominatebill.ajob.name"));
            publicityExcelRowData.put("nominatebill.astandardposition.name", actBill.getString("nominatebill.astandardposition.name"));

            // The destination position column holds the position, job or standard-position name
            // depending on positiontype; for any other value the key is left out of the row
            // entirely.
            String positionType = actBill.getString("nominatebill.positiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                publicityExcelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.dposition.name"));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                publicityExcelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.djob.name"));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                publicityExcelRowData.put("nominatebill.dposition.name", actBill.getString("nominatebill.dstandardposition.name"));
            }

            // An unknown or missing appoint status code is exported as an empty string instead of
            // a name.
            String appointStatus = actBill.getString("nominatebill.appointstatus");
            publicityExcelRowData.put("nominatebill.appointstatus", AppointStatusEnum.getEnumByVal(appointStatus) == null ? "" : AppointStatusEnum.getEnumByVal(appointStatus).getName());
            publicityExcelRowData.put("actstatus", CADM_FORM_SERVICE.getStatusName(actBill));


            // A bill without a publicity batch number gets its own message from errorInfo, keyed
            // by id. A bill in a batch gets the joined message of its whole batch from
            // batchNumMappingError, so every bill of a failed batch shows the same reason.
            String batchNum = actBill.getString("pubbatchnum");
            long pk= actBill.getLong("id");
            String errorMessage;
            if(HRStringUtils.isBlank(batchNum)) {
                String errorInfoBase64 = listView.getPageCache().get("errorInfo");
                Map<Long, String> errorInfo = (Map<Long, String>)SerializationUtils.deSerializeFromBase64(errorInfoBase64);
                errorMessage = errorInfo.get(pk);
            } else {
                String batchNumMappingErrorBase64 = listView.getPageCache().get("batchNumMappingError");
                Map<String, String> batchNumMappingErrorMap = (Map<String, String>)SerializationUtils.deSerializeFromBase64(batchNumMappingErrorBase64);
                errorMessage = batchNumMappingErrorMap.get(batchNum);
            }
            // A row is marked operable ("是", yes) when no message was found, which is the case for
            // bills whose batch passed validation.
            publicityExcelRowData.put(EXCEL_IS_OPERABLE, HRStringUtils.isEmpty(errorMessage) ? ResManager.loadKDString("是", "AppointPublicityWithdrawFormService_1", "tdc-cadm-formplugin",new Object[0]) : ResManager.loadKDString("否", "AppointPublicityWithdrawFormService_2", "tdc-cadm-formplugin",new Object[0]));
            publicityExcelRowData.put(EXCEL_CANNOT_OPERATE_REASON, errorMessage);
            exportData.add(publicityExcelRowData);

        }
        return exportData;
    }

    /**
     * Bill-page entry point: when isopcancel is absent, the click is cancelled and the operation
     * is re-executed server-side for the current bill only, so that its validators run.
     */
    public void beforeWithdrawOperationWithSingle(BeforeDoOperationEventArgs args,AbstractFormPlugin formPlugin) {
        FormOperate operate =(FormOperate)args.getSource();
        OperateOption option = operate.getOption();
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if(HRStringUtils.isEmpty(isOpCancel)) {
            args.setCancel(true);
            IFormView view = formPlugin.getView();
            OperateOption operateOption = OperateOption.create();
            BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
            String fromId = billShowParameter.getFormId();
            Object pkId = billShowParameter.getPkId();
            operateOption.setVariableValue("isopcancel", "1");
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operate.getOperateKey(), fromId, new Object[]{pkId}, operateOption);
            // Failures are counted by distinct primary key, so several messages for one bill count
            // once.
            List<Object> failPkId = (List) preOpResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue).distinct().collect(Collectors.toList());
            int failSize = failPkId.size();
            if(failSize == 0) {
                String batchNum = formPlugin.getView().getModel().getDataEntity().getString("pubbatchnum");
                // With no failures, every bill sharing this bill's batch number is loaded. Tips
                // are shown only when the batch holds more than one bill: a batch of 3 bills gives
                // true, while a batch containing only this bill gives false.
                DynamicObject[] byPubBatchNum = SERVICE.getByPubBatchNum("pubbatchnum,pubstatus", batchNum);
                showWithdraw(byPubBatchNum.length > 1, formPlugin , Lists.newArrayList(new String[]{batchNum}));
            } else {
                // On failure, the pre-run result is shown and no dialog opens; the original click
                // stays cancelled.
                view.showOperationResult(preOpResult);
            }
        }
    }

    /**
     * List entry point that acts only for the operation named by operateKey. Without isopcancel,
     * it cancels the click and pre-runs the operation on all selected rows with isopcancel "1". A
     * later re-invocation carrying a non-empty value such as "0" skips this branch, so the normal
     * operation proceeds.
     */
    @Override
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, String operateKey, AbstractFormPlugin formPlugin) {
        FormOperate operate = (FormOperate)beforeDoOperationEventArgs.getSource();
        String opKey = operate.getOperateKey();
        if( ! operateKey.equals(opKey)) {
            return;
        }
        String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        IListView listView = (IListView)formPlugin.getView();
        if(HRStringUtils.isEmpty(isOpCancel)) {
            beforeDoOperationEventArgs.setCancel(true);
            OperateOption operateOption = OperateOption.create();
            String fromId = ((ListShowParameter)listView.getFormShowParameter()).getBillFormId();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            operateOption.setVariableValue("isopcancel", "1");
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operate.getOperateKey(), fromId, selectedRows.getPrimaryKeyValues(), operateOption);
            List<Object> failPkId = (List) preOpResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue).distinct().collect(Collectors.toList());
            int failSize =failPkId.size();
            if(failSize == 0) {
                Object[] primaryKeyValues = selectedRows.getBillListSelectedRowCollection().getPrimaryKeyValues();
                boolean ifShowTips = true;
                DynamicObject[] dynamicObjects = SERVICE.queryPublicityBillById("pubbatchnum", Arrays.asList(primaryKeyValues));
                // Tips are suppressed only when a single row is selected and it is the only bill
                // in its batch; selecting two rows keeps ifShowTips true, even if both rows belong
                // to one batch.
                if(primaryKeyValues.length == 1) {
                    String batchNum = dynamicObjects[0].getString("pubbatchnum");
                    DynamicObject[] byPubBatchNum = SERVICE.getByPubBatchNum("id", batchNum);
                    ifShowTips = !(byPubBatchNum.length == 1);
                }
                // The dialog receives each batch number once; for example, rows in batches A, A, B
                // give [A, B].
                List<String> batchNumList = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getString("pubbatchnum")).distinct().collect(Collectors.toList());
                showWithdraw(ifShowTips, formPlugin, batchNumList);
                return;
            } else {
                // Any failure hands the pre-run result to handleValidateResult, which chooses
                // between all-fail and partial-fail handling.
                handleValidateResult(preOpResult, operate, formPlugin);
            }

        }
    }

    /**
     * Turns a validation result into batch-level counts and, for a partial failure, caches the
     * data that the confirmation page and its export need.
     */
    private void handleValidateResult(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        // Clears failpkid from an earlier run so that an old value does not survive when this run
        // writes none.
        listView.getPageCache().remove("failpkid");
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        List<Object> failPkId = (List) operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue).distinct().collect(Collectors.toList());
        int failSize = failPkId.size();
        // With no failed bills, the operation is re-invoked on the list with isopcancel "0" unless
        // handleValidateResultForAllSuccess returns true. The non-empty value lets
        // callValidatorBeforeDoOperation pass the operation straight through.
        if (failSize == 0) {
            if (!handleValidateResultForAllSuccess(operationResult, operate, formPlugin)) {
                OperateOption option = OperateOption.create();
                option.setVariableValue("isopcancel", "0");
                listView.invokeOperation(operate.getOperateKey(),option);
            }
            return;

        } else {
            // allRowsSize 所有选中的批次数量
            DynamicObject[] allSelectRowDynamic = SERVICE.queryPublicityBillById("pubbatchnum", Arrays.asList(selectedRows.getPrimaryKeyValues()));
            List<String> allSelectBatchNumList = Arrays.stream(allSelectRowDynamic).map(dynamicObject -> dynamicObject.getString("pubbatchnum")).distinct().collect(Collectors.toList());
            int allRowsSize = CollectionUtils.isEmpty(allSelectBatchNumList) ? 0 : allSelectBatchNumList.size();


            // 不符合条件的批次集合
            DynamicObject[] notPassValidateDynamic = SERVICE.queryPublicityBillById("pubbatchnum", failPkId);
            List<String> notPassBatchNumList = Arrays.stream(notPassValidateDynamic).map(dynamicObject -> dynamicObject.getString("pubbatchnum")).distinct().collect(Collectors.toList());
            // Counts are by batch, not by bill, and a batch with any failed bill counts as failed.
            // For example, bills in batches A, A, B, C with one failure in A give allRowsSize 3
            // and failSize 1.
            failSize =CollectionUtils.isEmpty(notPassBatchNumList) ? 0 : notPassBatchNumList.size();

            // When every selected batch has a failure, the all-fail handler runs, falling back to
            // showValidateErrorMessage if it returns false.
            if(failSize == allRowsSize) {
                if (!handleValidateResultForAllFail(operationResult, operate, formPlugin)) {
                    this.showValidateErrorMessage(operationResult, operate);
                }
                return;
            }

            // 符合
            allSelectBatchNumList.removeAll(notPassBatchNumList);
            // After removeAll, allSelectBatchNumList holds only batches with no failed bill; it is
            // stored as JSON and later handed to the confirmation page.
            String failPkIdString = SerializationUtils.serializeToBase64(failPkId);
            listView.getPageCache().put("failpkid", failPkIdString);
            listView.getPageCache().put("batchNumList", SerializationUtils.toJsonString(allSelectBatchNumList));

            // 校验失败信息处理成异常id和错误信息Map
            List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();

            // Messages are keyed by bill id, and several messages for the same bill are joined
            // with the line separator instead of raising a duplicate-key error.
            Map<Long, String> errorInfo = allErrorOrValidateInfo.stream().collect(Collectors.toMap((opInfo) -> {
                return Long.valueOf(opInfo.getPkValue().toString());
            }, IOperateInfo::getMessage, (v1, v2) -> {
                return v1 + System.lineSeparator() + v2;
            }));
            // 不可操作明细 处理成 批次号和错误信息Map 用于导出excel使用
            Map<String, String> batchNumMappingError = Arrays.stream(notPassValidateDynamic).collect(Collectors.toMap(dynamic -> dynamic.getString("pubbatchnum"),
                    dynamicObject -> errorInfo.get(dynamicObject.getLong("id")), (v1, v2) -> {
                        return v1 + System.lineSeparator() + v2;
                    }));
            // Both maps are stored Base64-serialized in the page cache and read back by
            // createExcelExportData, so they must be written before the call below, which builds
            // the export.
            listView.getPageCache().put("batchNumMappingError", SerializationUtils.serializeToBase64(batchNumMappingError));

            listView.getPageCache().put("errorInfo", SerializationUtils.serializeToBase64(errorInfo));

            // The allRowsSize and failSize passed here are batch counts, so the confirmation page
            // reports batches rather than bills.
            handleValidateResultForSomeFail(operationResult, operate, allRowsSize, failSize, formPlugin);
        }
    }

    /**
     * Builds the confirmation page with passing and failing batch counts, the row-detail Excel,
     * and a reason field; for example, 3 batches with 1 failing show 2 as fit and 1 as not fit.
     */
    private void showBatchConfirmPageDefault(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView)formPlugin.getView();
        String fitNumLbl = "" + (allRowsSize - failSize);
        String allNumLbl = ResManager.loadKDString("共选择{0}个批次的数据，其中：", "AppointPublicityWithdrawFormService_3", "tdc-cadm-formplugin", new Object[]{ allRowsSize });
        String noFitNumLbl = "" + failSize;
        String fitLbl = ResManager.loadKDString("个批次符合条件，可操作撤回，", "AppointPublicityWithdrawFormService_4", "tdc-cadm-formplugin", new Object[0]);
        String excelName = ResManager.loadKDString("撤回操作确认数据", "AppointBatchWithdrawFormService_5", "tdc-cadm-formplugin", new Object[0]);
        String noFitLbl = ResManager.loadKDString("个批次不符合条件，将为你跳过", "AppointPublicityWithdrawFormService_5", "tdc-cadm-formplugin", new Object[0]);
        String reasonName = ResManager.loadKDString("撤回原因", "AppointBatchWithdrawFormService_6", "tdc-cadm-formplugin", new Object[0]);
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getSigReasonConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, excelName, exportDataList, headDataList, reasonName, "");
        // Closing the page fires the plugin callback with action id withdraw_part, distinct from
        // the withdraw_all used by showWithdraw, so the plugin can tell the partial path apart.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, "withdraw_part"));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "AppointBatchWithdrawFormService_7", "tdc-cadm-formplugin", new Object[0]));
        // Passes the JSON list of passing batches that handleValidateResult stored in the page
        // cache before calling this method.
        confirmPage.setCustomParam("batchNumList", listView.getPageCache().get("batchNumList"));
        listView.showForm(confirmPage);
    }


    /**
     * Opens the cadm_pubwithdraw form modally, with the batch numbers as JSON and the tips flag;
     * its close callback reports withdraw_all to the calling plugin.
     */
    private void showWithdraw(boolean ifShowTips, AbstractFormPlugin formPlugin, List<String> batchNumList) {
        IFormView view = formPlugin.getView();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setCustomParam("ifShowTips", ifShowTips);
        showParameter.setCustomParam("batchNumList", SerializationUtils.toJsonString(batchNumList));
        showParameter.setFormId("cadm_pubwithdraw");
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, "withdraw_all"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }
}
