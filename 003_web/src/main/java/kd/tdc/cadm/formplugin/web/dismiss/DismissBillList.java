/*
 * Lists dismissal bills. setFilter limits rows to the DISMISS apply kind, and the appointment type
 * pickers and column filters are limited to one group. Terminate, unsubmit and delete are
 * delegated to shared form services: validators run before each operation, callbacks run when the
 * confirm box or child form closes, and refresh runs afterwards. The page cache carries the
 * "applytype" flag from quickdismiss to the bill form it opens. packageData reads per-row display
 * text from the cache that setNominateAndDismissList receives. Export downloads a file built from
 * the selected rows.
 */
package kd.tdc.cadm.formplugin.web.dismiss;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.DismissBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchDeleteFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchTerminateFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchUnSubmitFormService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.cadm.formplugin.web.formservice.appointedit.AppointEditorUtil;

public class DismissBillList extends HRCoreBaseList {

    /**
     * These services are looked up once when the class loads and are shared by every list
     * instance.
     */
    private static final DismissBillApplicationService dismissBillApplicationService = ServiceFactory.getService(DismissBillApplicationService.class);
    private static final AppointBatchDeleteFormService deleteFormService = ServiceFactory.getService(AppointBatchDeleteFormService.class);
    private static final AppointBatchTerminateFormService terminateFormService = ServiceFactory.getService(AppointBatchTerminateFormService.class);
    private static final AppointBatchUnSubmitFormService unSubmitFormService = ServiceFactory.getService(AppointBatchUnSubmitFormService.class);
    private static final NominateCommonFormService nominateCommonFormService = ServiceFactory.getService(NominateCommonFormService.class);

    /**
     * List column up to which columns are fixed in beforeCreateListColumns.
     */
    private final static String LIST_FIELD_PERSONNUMBER = "person.number";

    private final static String EXPORT_APPOINT = "exportappoint"; //导出

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args){
        super.filterContainerBeforeF7Select(args);
        if("appointtype.id".equals(args.getFieldName())) { //任免类型
            // Uses the same group filter as filterColumnSetFilter, so the picker and the column
            // filter offer the same appointment types.
            QFilter qFilter = new QFilter("group.id", "=", 1472620455524432896L);
            args.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void filterColumnSetFilter(SetFilterEvent args) {
        super.filterColumnSetFilter(args);
        String fieldName = args.getFieldName();
        if(fieldName.equals("appointtype.name")){ //任免类型
            QFilter qFilter = new QFilter("group.id", "=", 1472620455524432896L);
            args.addCustomQFilter(qFilter);
        }
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // This filter is added on every list load, so rows of other apply kinds are not listed.
        QFilter dismissFilter = new QFilter("applykind", "=", ApplyKindEnum.DISMISS.getNumber());
        e.addCustomQFilter(dismissFilter);
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // beforeDoOperation puts "1" here on quickdismiss, and the resulting "new" call opens the
        // bill. The flag is forwarded and then removed, so a later plain new does not inherit it.
        String isQuickDismiss = getPageCache().get("applytype");
        if(!HRStringUtils.isEmpty(isQuickDismiss)){
            e.getParameter().setCustomParam("applytype",isQuickDismiss);
            getPageCache().remove("applytype");
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> columns = args.getListColumns();
        // Columns are fixed from the first one up to and including person.number; if that column
        // is absent, every column gets fixed.
        for (IListColumn column : columns) {
            column.setFixed(true);
            if(column.getListFieldKey().equals(LIST_FIELD_PERSONNUMBER)){
                break;
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Only the flag is stored here; the bill form is opened in afterDoOperation. The three
        // validator calls below run for every operation, each given the operation key it handles.
        if(operateKey.equals("quickdismiss")){
            getPageCache().put("applytype","1");
        }
        // 终止
        terminateFormService.callValidatorBeforeDoOperation(args, "terminate", this);
        // 撤销
        unSubmitFormService.callValidatorBeforeDoOperation(args, "unsubmit", this);
        // 删除
        deleteFormService.callValidatorBeforeDoOperation(args, "listdelete", this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // The new bill opens only when the dismiss operation returned a successful result.
        if ((operateKey.equals("quickdismiss") || operateKey.equals("newdismiss")) && operationResult != null && operationResult.isSuccess()) {
            getView().invokeOperation("new");
        }
        // Unsubmit also refreshes through terminateFormService, not through unSubmitFormService.
        if (operateKey.equals("terminate") || operateKey.equals("unsubmit")) {
            // 撤销、终止后刷新
            terminateFormService.refreshAfterDoOperation(afterDoOperationEventArgs, this);
        }
        // The file is built from the current selection, and nothing is downloaded when no bills
        // are found.
        if (EXPORT_APPOINT.equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            DynamicObject[] dismissBills = getDismissBills();
            if (dismissBills.length > 0) {
                String url = AppointEditorUtil.getCacheUrl("dismiss", dismissBills);
                getView().download(url);
            }
        }
    }

    private DynamicObject[] getDismissBills() {
        // Primary keys are converted through toString and Long.valueOf, so they must be numeric.
        List<Long> pkIds = getSelectedRows().stream()
                .map(selectedRow -> Long.valueOf(selectedRow.getPrimaryKeyValue().toString()))
                .collect(Collectors.toList());
        // Loads only the fields listed in this string rather than whole bills.
        return dismissBillApplicationService.getDismissBillById(
                "person,employee,billno,appointreason,aposition,dposition,appointstatus,nominatestatus,atenure",
                pkIds);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // The unsubmit continues only when the user answers Yes; any other answer does nothing.
        if (callBackId.equals("unsubmit") && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            // 撤销
            unSubmitFormService.doOperationConfirmCallBack(this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // A child form closed without returning data stops here, so none of the operation
        // callbacks run.
        if (returnData == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        // "cadm_termination" handles terminate-all, while "terminate" below handles a partial
        // termination of the returned data.
        if (actionId.equals("cadm_termination")) {
            // 全部终止
            terminateFormService.doTerminateAllCloseCallBack(returnData, this);
        }
        if (actionId.equals("terminate")){
            // 终止
            terminateFormService.doTerminatePartCloseCallBack(returnData, this);
        }
        if (actionId.equals("unsubmit")){
            // 撤销
            unSubmitFormService.doOperationClosedCallBack(returnData, "unsubmit", this);
        }
        if (actionId.equals("listdelete")){
            // 删除
            deleteFormService.doOperationClosedCallBack(returnData, "listdelete", this);
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args){
        super.beforeCreateListDataProvider(args);
        // The view's page cache is passed so that the service works with the same cache that
        // packageData reads.
        nominateCommonFormService.setNominateAndDismissList(args, getView().getPageCache());
    }

    @Override
    public void packageData(PackageDataEvent e){
        super.packageData(e);
        ColumnDesc source = (ColumnDesc) e.getSource();
        String fieldKey = source.getFieldKey();
        // Only the dismissposition column is overridden. Its text comes from the page cache keyed
        // by the row's primary key string and is null when no entry exists.
        if("dismissposition".equals(fieldKey)){
            IPageCache pageCache = getView().getPageCache();
            String pkObj = e.getRowData().getPkValue().toString();
            String dismissPosition = pageCache.get(pkObj);
            e.setFormatValue(dismissPosition);
        }
    }

}
