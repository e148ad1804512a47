/*
 * Runs a two-pass batch operation on a list view. The first trigger cancels the user's operation,
 * executes it once through OperationServiceHelper with "isopcancel" set to "1", and sorts the
 * selected rows by the primary keys found in that result's error and validation messages. When all
 * rows pass, the operation is invoked again with "isopcancel" "0". When all rows fail, the errors
 * are shown. A mix stores the failing keys in the page cache under "failpkid" and opens a
 * confirmation page, whose close callback removes those rows from the selection before invoking
 * again; subclasses supply the partial-failure hook and the export sheet for that page.
 */
package kd.tdc.cadm.formplugin.web.formservice.batchopbase;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.formplugin.web.batchconfirm.ConfirmPageUtil;

/**
 * 批量操作基础
 */
public abstract class BatchOpBaseFormService implements IBatchOpFormService {
    private static final Log logger = LogFactory.getLog(BatchOpBaseFormService.class);

    @Override
    public void callValidatorBeforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs, String operateKey, AbstractFormPlugin formPlugin) {
        FormOperate operate = (FormOperate) beforeDoOperationEventArgs.getSource();
        String opKey = operate.getOperateKey();
        // Only the operation this service was set up for is intercepted; any other operation
        // proceeds unchanged.
        if (!operateKey.equals(opKey)) {
            return;
        }
        // An empty "isopcancel" marks the user's own click. The invocations this class makes set
        // it to "0", which is non-empty, so they skip this block and run normally instead of
        // looping back into validation.
        String isOpCancel = operate.getOption().getVariableValue("isopcancel", null);
        if (HRStringUtils.isEmpty(isOpCancel)) {
            // 首次触发逻辑
            IListView listView = (IListView) formPlugin.getView();
            beforeDoOperationEventArgs.setCancel(true);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("isopcancel", "1");
            String fromId = ((ListShowParameter) listView.getFormShowParameter()).getBillFormId();
            ListSelectedRowCollection selectedRows = listView.getSelectedRows();
            // The same operation key runs against the list's bill form id for every selected
            // primary key, with "isopcancel" "1" in its options; the resulting messages decide
            // which branch handleValidateResult takes.
            OperationResult preOpResult = OperationServiceHelper.executeOperate(operate.getOperateKey(), fromId, selectedRows.getPrimaryKeyValues(), operateOption);
            handleValidateResult(preOpResult, operate, formPlugin);
        }
    }

    /**
     * Continues the operation only when the returned map's "iscofirm" entry is true; an empty or
     * null map does nothing.
     */
    @Override
    public void doOperationClosedCallBack(Object returnData, String opKey, AbstractFormPlugin formPlugin) {
        Map<String, Object> result = (Map) returnData;
        if (!CollectionUtils.isEmpty(result)) {
            if (((Boolean) result.get("iscofirm"))) {
                IListView listView = (IListView) formPlugin.getView();
                // Reads the keys that handleValidateResult stored for the partial-failure case.
                // Removing them leaves only passing rows selected, e.g. 5 selected with 2 stored
                // keys runs again on 3.
                String failPkIdString = listView.getPageCache().get("failpkid");
                if (!HRStringUtils.isEmpty(failPkIdString)) {
                    List<Object> failPkIds = (List) SerializationUtils.deSerializeFromBase64(failPkIdString);
                    List<ListSelectedRow> failRows = failPkIds.stream().map(ListSelectedRow::new).collect(Collectors.toList());
                    ListSelectedRowCollection selectedRows = listView.getSelectedRows();
                    selectedRows.removeAll(failRows);
                }
                OperateOption option = OperateOption.create();
                // "0" makes callValidatorBeforeDoOperation skip validation on this second pass.
                option.setVariableValue("isopcancel", "0");
                listView.invokeOperation(opKey, option);
            }
        }
    }

    @Override
    public void doOperationConfirmCallBack(AbstractFormPlugin formPlugin) {
        // 基类留空
    }

    /**
     * Refreshes the view only when a result exists and reports success; a null result counts as
     * failure.
     */
    @Override
    public void refreshAfterDoOperation(AfterDoOperationEventArgs args, AbstractFormPlugin formPlugin) {
        OperationResult operationResult = args.getOperationResult();
        boolean isSuccess = (Boolean) Optional.ofNullable(operationResult).map(OperationResult::isSuccess).orElse(false);
        if (isSuccess) {
            formPlugin.getView().invokeOperation("refresh");
        }
    }

    /**
     * 钩子：当所有数据均校验通过，不需要进行二次确认时 使用方未使用设置默认false使得使用方处理，为了保证默认行为
     */
    protected boolean handleValidateResultForAllSuccess(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Returning true means the subclass already handled the all-pass case and suppresses the
        // default re-invocation.
        return false;
    }

    /**
     * 钩子：当所有数据均校验不通过， 使用方未使用设置默认false使得使用方处理，为了保证默认行为
     */
    protected boolean handleValidateResultForAllFail(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        // Returning true suppresses the default error display for the all-fail case.
        return false;
    }

    /**
     * 钩子：当有数据校验不通过，需要进行二次确认时 由子类进行实现
     */
    protected abstract boolean handleValidateResultForSomeFail(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin);

    /**
     * 构建导出EXCEL文件的表头数据
     * 子类根据场景和业务自行实现
     */
    protected abstract List<HRExportHeadObject> createExcelHeadData(FormOperate operate);

    /**
     * 构建导出EXCEL文件的的数据
     * 子类根据场景和业务自行实现
     *
     * @return excel文件数据
     */
    protected abstract List<Map<String, Object>> createExcelExportData(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin);

    /**
     * 处理结果
     */
    private void handleValidateResult(OperationResult operationResult, FormOperate operate, AbstractFormPlugin formPlugin) {
        IListView listView = (IListView) formPlugin.getView();
        // The cached keys are cleared first, so a list left over from an earlier partial failure
        // cannot be removed from the selection in a later run.
        listView.getPageCache().remove("failpkid");
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Failing rows are the distinct primary keys across all messages, so a row with three
        // messages counts once. The count is then compared with the selection, e.g. 5 selected and
        // keys {7, 9} gives failSize 2 and the mixed case.
        List<Object> failPkId = (List) operationResult.getAllErrorOrValidateInfo().stream().map(IOperateInfo::getPkValue).distinct().collect(Collectors.toList());
        int failSize = failPkId.size();
        int allRowsSize = selectedRows.size();
        // 所有数据都校验通过，则直接执行
        if (failSize == 0) {
            // 钩子 所有均校验通过，不需要进行校验警告
            if (handleValidateResultForAllSuccess(operationResult, operate, formPlugin)) {
                // 已经做了操作，不需要进行之前的操作
                return;
            }
            // Invokes the operation again with "isopcancel" "0", so it now runs for real on the
            // unchanged selection.
            OperateOption option = OperateOption.create();
            option.setVariableValue("isopcancel", "0");
            listView.invokeOperation(operate.getOperateKey(), option);
        }
        // 所有数据都校验失败，则直接展示错误信息
        else if (failSize == allRowsSize) {
            // 钩子 所有均校验失败，不进行提示
            if (handleValidateResultForAllFail(operationResult, operate, formPlugin)) {
                // 已经做了操作，不需要进行之前的操作
                return;
            }
            // 默认处理
            showValidateErrorMessage(operationResult, operate);
        } else {
            // 剩余情况均为部分通过，部分不通过
            String failPkIdString = SerializationUtils.serializeToBase64(failPkId);
            // Stored as a Base64 string in the page cache so doOperationClosedCallBack can read it
            // back after the confirmation page closes.
            listView.getPageCache().put("failpkid", failPkIdString);
            // 钩子 是否含有二次确认
            if (handleValidateResultForSomeFail(operationResult, operate, allRowsSize, failSize, formPlugin)) {
                // 含有二次确认，则不需要进行之前的操作
                return;
            }

            // 不含有二次确认，则执行常规逻辑
            showBatchConfirmPageDefault(operationResult, operate, allRowsSize, failSize, formPlugin);
        }
    }

    // 弹出二次确认
    private void showBatchConfirmPageDefault(OperationResult operationResult, FormOperate operate, int allRowsSize, int failSize, AbstractFormPlugin formPlugin) {
        String opName = operate.getOperateName().getLocaleValue();
        String allNumLbl = ResManager.loadKDString("共选择{0}条数据，其中：", "BatchOpBaseFormService_0", "tdc-cadm-formplugin", new Object[] { allRowsSize });
        // For 5 selected and 2 failing, the total label gets 5, the passing count is "3" and the
        // skipped count is "2". The counts are passed as plain strings, separate from the
        // localized labels around them.
        String fitNumLbl = allRowsSize - failSize + "";
        String fitLbl = ResManager.loadKDString("条符合条件，可操作{0}，", "BatchOpBaseFormService_1", "tdc-cadm-formplugin", new Object[] { opName });
        String noFitNumLbl = failSize + "";
        String noFitLbl = ResManager.loadKDString("条不符合条件，将为你跳过", "BatchOpBaseFormService_2", "tdc-cadm-formplugin", new Object[0]);
        String excelName = ResManager.loadKDString("{0}操作确认数据", "BatchOpBaseFormService_3", "tdc-cadm-formplugin", new Object[] { opName });
        String finalLbl = ResManager.loadKDString("{0}选中的数据，确定要继续吗？", "BatchOpBaseFormService_4", "tdc-cadm-formplugin", new Object[] { opName });

        //生成导出文件
        List<HRExportHeadObject> headDataList = createExcelHeadData(operate);
        // Headers and rows both come from subclass implementations and are passed to
        // ConfirmPageUtil together with excelName.
        List<Map<String, Object>> exportDataList = createExcelExportData(operationResult, operate, formPlugin);
        FormShowParameter confirmPage = ConfirmPageUtil.getBatchConfirmPage(allNumLbl, fitNumLbl, fitLbl, noFitNumLbl, noFitLbl, finalLbl, excelName, exportDataList, headDataList);
        // Using the operate key as the callback's action id ties the page's closing back to this
        // operation.
        confirmPage.setCloseCallBack(new CloseCallBack(formPlugin, operate.getOperateKey()));
        confirmPage.setCaption(ResManager.loadKDString("操作确认", "BatchOpBaseFormService_5", "tdc-cadm-formplugin", new Object[0]));
        formPlugin.getView().showForm(confirmPage);
    }

    /**
     * 校验错误提醒
     */
    protected void showValidateErrorMessage(OperationResult operationResult, FormOperate operate) {
        // When reached from handleValidateResult, every selected row failed and failSize is above
        // zero, so get(0) has an element.
        IListView listView = (IListView) operate.getView();
        List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
        // A message containing a space is reduced to its second space-separated token, e.g. "1001
        // 名称重复" becomes "名称重复" and "a b c" becomes "b"; a message without a space is compared
        // whole.
        String firstMessage = ((IOperateInfo) allErrorOrValidateInfo.get(0)).getMessage();
        // 解析出第一条数据的错误信息（如果错误信息不空且含空格，则以空格分隔提取第二部分）。
        String firstErrorMsg = HRStringUtils.isNotEmpty(firstMessage) && firstMessage.contains(" ") ? firstMessage.split(" ", -1)[1] : firstMessage;
        // 判断是否存在不同的错误信息。
        boolean isExistsDifferentError = allErrorOrValidateInfo.stream().map((errorInfo) -> HRStringUtils.isNotEmpty(errorInfo.getMessage()) && errorInfo.getMessage().contains(" ") ? errorInfo.getMessage().split(" ", -1)[1] : errorInfo.getMessage()).anyMatch((errorMsg) -> {
            // Compares every normalized message with the first one.
            return !errorMsg.equals(firstErrorMsg);
        });
        // 如果存在不同的错误信息，则显示操作结果页面。
        if (isExistsDifferentError) {
            // Differing messages go to the full operation result view; when every row shares one
            // message, a single notification shows it once.
            listView.showOperationResult(operationResult, operate.getOperateName().getLocaleValue());
        } else {
            // 否则，显示第一条数据的错误信息。
            listView.showErrorNotification(firstErrorMsg);
        }
    }
}
