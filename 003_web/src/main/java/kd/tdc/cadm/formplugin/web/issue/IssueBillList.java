/*
 * Lists the issue bills handled by the current user. Rows are hidden when they are un-triggered or
 * deleted, or when their nominate bill is waiting for appointment. The handler and
 * dismissal-position columns are formatted through shared services. Rejection is handed to the
 * batch-reject service before the operation, after it, and when its dialogs close. After a
 * successful batch submit, the selected bills are checked to be waiting for issue and the click is
 * logged. A modal dialog then opens with the ids and a batch number. When that dialog returns
 * data, the data is serialized and passed to the listbatchsubmit operation.
 */
package kd.tdc.cadm.formplugin.web.issue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchRejectFormService;
import kd.tdc.cadm.formplugin.web.formservice.DismissPositionCommonService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * 任命下达列表界面插件
 */
public class IssueBillList extends HRCoreBaseList {
    private static final IssueBillApplicationService ISSUE_APPLICATION_SERVICE = ServiceFactory.getService(IssueBillApplicationService.class);
    private static final CadmFormService CADM_FORM_SERVICE = ServiceFactory.getService(CadmFormService.class);
    private static final AppointBatchRejectFormService REJECT_FORM_SERVICE = ServiceFactory.getService(AppointBatchRejectFormService.class);
    /**
     * The issue statuses that are never shown in this list.
     */
    private static final List<String> STRING_LIST = Arrays.asList(IssueStatusEnum.UN_TRIGGER.getNumber(), IssueStatusEnum.DEL.getNumber());
    private static final FormCommonService FORM_COMMON_SERVICE = ServiceFactory.getService(FormCommonService.class);
    private static final DismissPositionCommonService DISMISS_POSITION_COMMON_SERVICE = ServiceFactory.getService(DismissPositionCommonService.class);
    private static final NominateCommonFormService NOMINATE_COMMON_FORM_SERVICE = ServiceFactory.getService(NominateCommonFormService.class);
    /**
     * Column key of the position to be dismissed; its cells are built together with the dismissed
     * job and standard-position names.
     */
    private static final String WILL_DISMISS_POSITION = "nominatebill.dposition.name";

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        // 列表界面过滤条件：只显示处理人为当前用户且状态不为未触发、已删除的单据
        QFilter handlerFilter = new QFilter("handler.fbasedataid", "in", RequestContext.get().getCurrUserId());
        QFilter statusFilter = new QFilter("issuestatus", "not in", STRING_LIST);

        e.addCustomQFilter(handlerFilter);
        e.addCustomQFilter(statusFilter);

        //过滤掉待任命的数据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        e.getQFilters().add(appointStatusQFilter);
        // Rows are sorted by status first, then newest created first within each status.
        e.setOrderBy("issuestatus asc,createtime desc");
    }


    @Override
    public void packageData(PackageDataEvent eve) {

        ColumnDesc source = (ColumnDesc)eve.getSource();
        String fieldKey = source.getFieldKey();

        // packageData runs per cell, so the column key decides which formatter, if any, handles
        // it.
        if ("handler.name".equals(fieldKey)) {
            CADM_FORM_SERVICE.billListShowHandler(eve);
        }

        if (WILL_DISMISS_POSITION.equals(fieldKey)) {
            DISMISS_POSITION_COMMON_SERVICE.packageDismissPositionData(eve, WILL_DISMISS_POSITION, "nominatebill.djob.name", "nominatebill.dstandardposition.name");

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if ("reject".equals(operateKey)) {
            // The selected bills are loaded with every field the reject service needs, before its
            // validation runs for this operation.
            REJECT_FORM_SERVICE.setExportBills(this.getIssueBills());
            REJECT_FORM_SERVICE.callValidatorBeforeDoOperation(args, "reject", this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        // A missing operation result counts as failure, so the dialog is not shown.
        boolean success = (boolean)Optional.ofNullable(operationResult).map(OperationResult::isSuccess).orElse(false);
        if ("batchsubmit".equals(operateKey) && success) {
            // The status check runs only after the submit operation succeeded; one bill that is
            // not waiting for issue blocks the dialog and records an error instead.
            boolean isPass = checkIssueStatus();
            String submitOpName = ResManager.loadKDString("提交", "IssueBillList_8", "tdc-cadm-formplugin", new Object[0]);
            if (!isPass) {
                this.recordSubmitErrorInfo(submitOpName);
                return;
            }
            NOMINATE_COMMON_FORM_SERVICE.addLog(this.getView(), submitOpName, ResManager.loadKDString("点击了“提交”按钮", "IssueBillList_9", "tdc-cadm-formplugin", new Object[0]), "cadm_appointissue");
            this.showBatchIssueDlg();
        }
        if (operateKey.equals("reject")) {
            // The reject service refreshes the list after the reject operation.
            REJECT_FORM_SERVICE.refreshAfterDoOperation(args, this);
        }
    }

    private void showBatchIssueDlg() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("cadm_batchissuedlg");
        // 设置弹出页面显示方式
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // 设置页面关闭回调
        parameter.setCloseCallBack(new CloseCallBack(this, "batchsubmit"));
        // 传入选中的单据id
        parameter.setCustomParam("ids", getSelectedRows().getPrimaryKeyValues());
        // Only the first selected bill is used to build the batch number, so all selected bills
        // share one number.
        Long primaryKeyValue = (Long)getSelectedRows().getPrimaryKeyValues()[0];
        // 根据下达单id查询下达单数据
        DynamicObject[] dynamicObjects = ISSUE_APPLICATION_SERVICE.queryOriginalIssueBillById("id", Collections.singletonList(primaryKeyValue));
        DynamicObject dataEntity = dynamicObjects[0];
        // The number comes from the issue-bill code rule for the current org and is handed to the
        // dialog as "issuebatchnum".
        String batchNum = CodeRuleServiceHelper.readNumber("cadm_appointissue", dataEntity, String.valueOf(RequestContext.get().getOrgId()));
        parameter.setCustomParam("issuebatchnum", batchNum);
        getView().showForm(parameter);
    }

    private void recordSubmitErrorInfo(String submitOpName) {
        String errorMsg = ResManager.loadKDString("只可操作待签发的单据。", "IssueBillList_7", "tdc-cadm-formplugin", new Object[0]);
        // The error is both shown to the user and written to the operation log under the submit
        // name.
        getView().showErrorNotification(errorMsg);
        NOMINATE_COMMON_FORM_SERVICE.addLog(this.getView(), submitOpName, errorMsg, "cadm_appointissue");
    }

    private boolean checkIssueStatus() {
        DynamicObjectCollection issueBillObjs = this.getIssueBillListData();
        // One bill in any other status fails the whole check. Example: statuses [waiting for
        // issue, issued] fail, and an empty selection passes.
        boolean isStatusError = issueBillObjs.stream().anyMatch((issueBill) -> {
            return !IssueStatusEnum.TOBE_ISSUE.getNumber().equals(issueBill.getString("issuestatus"));
        });
        return !isStatusError;
    }


    private DynamicObjectCollection getIssueBillListData() {
        DynamicObjectCollection issueBillObjs = new DynamicObjectCollection();
        ListSelectedRowCollection selectedRows = getSelectedRows();
        // With no selected rows an empty collection is returned, which the status check treats as
        // passing.
        if (selectedRows.isEmpty()) {
            return issueBillObjs;
        }
        Object[] billIds = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
        // The entity is taken from the list's bill form id, and the selected bills are read
        // through the data cache.
        String entityNumber = ((ListShowParameter)getView().getFormShowParameter()).getBillFormId();
        Map<Object, DynamicObject> issueBillObjsMap = BusinessDataServiceHelper.loadFromCache(billIds, entityNumber);
        issueBillObjs.addAll(issueBillObjsMap.values());
        return issueBillObjs;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        if ("batchsubmit".equals(actionId)) {
            // An empty return means the dialog closed without confirming, so no batch submit is
            // run.
            if (HRObjectUtils.isEmpty(returnData)) {
                return;
            }
            OperateOption operateOption = OperateOption.create();
            // The dialog's return data travels to the listbatchsubmit operation as a Base64 string
            // under "batchIssueParams".
            operateOption.setVariableValue("batchIssueParams", SerializationUtils.serializeToBase64(returnData));
            getView().invokeOperation("listbatchsubmit", operateOption);
        }

        // The return data is cast to a map for every callback, but only the two reject actions use
        // it, and only when it is non-empty.
        Map<String, Object> returnMap = CastUtils.castMap(returnData, String.class);
        if ("reject_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectAllCloseCallBack(returnMap, this);
        }
        if ("reject_part".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectPartCloseCallBack(returnMap, this);
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Column setup is handed to the common service together with the person-number field key.
        FORM_COMMON_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    private DynamicObject[] getIssueBills() {
        List<Object> pkIds = this.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue)
            .collect(Collectors.toList());
        // The fields cover the person, the bill number, the status and the appoint and dismiss
        // positions, jobs and standard positions of the nominate bill.
        return ISSUE_APPLICATION_SERVICE.queryIssueBillById("id,person.name,person.number,billno,"
            + "nominatebill.aposition.name,nominatebill.appointstatus,nominatebill.dposition.name,"
            + "issuestatus,nominatebill.positiontype,nominatebill.ajob.name,"
            + "nominatebill.astandardposition.name,nominatebill.djob.name,nominatebill.dstandardposition.name",
                pkIds);
    }
}
