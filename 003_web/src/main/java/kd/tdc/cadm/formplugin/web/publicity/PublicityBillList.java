/*
 * Drives the list view of publicity bills. It limits and orders the rows to bills handled by the
 * current user that have reached publicity, fills two display columns through shared services, and
 * routes the reject, withdraw and publish operations. Reject and withdraw load the affected bills
 * into their form services before validation and refresh the list afterwards. Their confirmation
 * dialogs come back through closedCallBack, keyed by action id. Publishing first checks the status
 * of every selected bill, then opens the cadm_pubwindow modal with freshly read code-rule numbers,
 * and on close applies the entered data and reports failures per bill.
 */
package kd.tdc.cadm.formplugin.web.publicity;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.PublicityBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchRejectFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchWithdrawFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointPublicityWithdrawFormService;
import kd.tdc.cadm.formplugin.web.formservice.DismissPositionCommonService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * Description: 公示单列表
 */
public class PublicityBillList extends HRCoreBaseBillList {

    /**
     * Operation key invoked on the view after the publicity dialog closes; publishing goes on only
     * when this operation returns a non-null, successful result.
     */
    private static final String HAS_PUB_PERM = "haspubperm";

    /**
     * 表单公共服务
     */
    private static final FormCommonService FORM_COMMON_SERVICE = ServiceFactory.getService(FormCommonService.class);

    /**
     * 公示单应用服务
     */
    private static final PublicityBillApplicationService PUBLICITY_BILL_APPLICATION_SERVICE =
            ServiceFactory.getService(PublicityBillApplicationService.class);

    /**
     * 批量拒绝公共服务
     */
    private static final AppointBatchRejectFormService REJECT_FORM_SERVICE =
            ServiceFactory.getService(AppointBatchRejectFormService.class);
    /**
     * 批量撤回公共服务
     */
    private static final AppointBatchWithdrawFormService WITHDRAW_FORM_SERVICE =
            ServiceFactory.getService(AppointBatchWithdrawFormService.class);

    /**
     * 任免表单公共服务
     */
    private static final CadmFormService CADM_FORM_SERVICE =
            ServiceFactory.getService(CadmFormService.class);

    /**
     * 查询条件中屏蔽的公示状态
     */
    private static final List<String> STATUS_LIST = Arrays.asList(PublicityStatusEnum.NOT_TRIGGER.getPubStatus(), PublicityStatusEnum.DEL.getPubStatus());
    /**
     * 免职岗位公共服务
     */
    private static final DismissPositionCommonService DISMISS_POSITION_COMMON_SERVICE =
            ServiceFactory.getService(DismissPositionCommonService.class);

    /**
     * 公示撤回表单服务
     */
    public static final AppointPublicityWithdrawFormService APPOINT_PUBLICITY_WITHDRAW_FORM_SERVICE =
            ServiceFactory.getService(AppointPublicityWithdrawFormService.class);
    /**
     * 任免公共表单服务
     */
    private static final NominateCommonFormService NOMINATE_COMMON_FORM_SERVICE =
            ServiceFactory.getService(NominateCommonFormService.class);
    /**
     * Column key of the dismissed position; packageData passes it together with the job and
     * standard-position keys so the dismissal service can fill this column.
     */
    private static final String WILL_DISMISS_POSITION = "nominatebill.dposition.name";

    /**
     * Called for each cell while the list packages data; only the handler name column and the
     * dismissed position column are handed to services, and every other column keeps its default
     * value.
     */
    @Override
    public void packageData(PackageDataEvent eve) {
        ColumnDesc source = (ColumnDesc) eve.getSource();
        String fieldKey = source.getFieldKey();
        if ("handler.name".equals(fieldKey)) {
            CADM_FORM_SERVICE.billListShowHandler(eve);
        }
        if (WILL_DISMISS_POSITION.equals(fieldKey)) {
            DISMISS_POSITION_COMMON_SERVICE.packageDismissPositionData(eve, WILL_DISMISS_POSITION, "nominatebill.djob.name", "nominatebill.dstandardposition.name");
        }
    }

    /**
     * Adds three conditions to the base filter, so a row must list the current user as handler,
     * must not be waiting for appointment, and must not carry a pubstatus found in STATUS_LIST.
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // 添加经办人过滤条件
        QFilter handlerFilter =
                new QFilter("handler.fbasedataid", "in", RequestContext.get().getCurrUserId());
        // The "in" operator gets a single user id here, so a row matches when its multi-valued
        // handler field contains the current user.
        setFilterEvent.getQFilters().add(handlerFilter);

        // 添加任免状态的查询条件：待任命的，没有过公示的，为状态是不显示在公示单据列表中
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=",
                AppointStatusEnum.WAIT_APPOINT.getVal());
        setFilterEvent.getQFilters().add(appointStatusQFilter);
        setFilterEvent.getQFilters().add(new QFilter("pubstatus", "not in", STATUS_LIST));

        // 自定义排序
        setFilterEvent.setOrderBy("pubstatus asc,createtime desc");
    }


    /**
     * 修改人员字段属性
     *
     * @param args 列表列创建前事件参数
     */

    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // Delegates column changes to the shared form service and names the person number column
        // as the one it should alter.
        FORM_COMMON_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    /**
     * The bills are handed to a form service first, and only then is a validator called with the
     * event args and this plugin; other operation keys only get the base class behaviour.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("reject".equals(operateKey)) {
            // Reject works on exactly the selected bills, as queried by getPublicityBills.
            REJECT_FORM_SERVICE.setExportBills(getPublicityBills());
            REJECT_FORM_SERVICE.callValidatorBeforeDoOperation(args, "reject", this);
        }
        if ("withdraw".equals(operateKey)) {
            // Withdraw stores the selection widened to whole batches by
            // getPublicityBillsByWithdraw, while the validator call goes to the publicity-withdraw
            // service rather than to the batch withdraw service.
            WITHDRAW_FORM_SERVICE.setExportBills(getPublicityBillsByWithdraw());
            APPOINT_PUBLICITY_WITHDRAW_FORM_SERVICE.callValidatorBeforeDoOperation(args, operateKey, this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (operateKey.equals("donothing_publicity_list")) {
            // Reloads the selected bills so that their current pubstatus is checked rather than
            // the values shown in the list rows.
            DynamicObject[] pubBills =
                    PUBLICITY_BILL_APPLICATION_SERVICE.queryPublicityBillById("id,nominatebill,pubstatus", HRArrayUtils.objects2ArrayList(getSelectedRows().getPrimaryKeyValues()));
            // True if at least one selected bill has a status that canBePublicity rejects; a
            // single such bill blocks the whole selection, e.g. three selected with one not
            // eligible shows the error and opens no dialog.
            boolean checkResult = Arrays.stream(pubBills).anyMatch(pubBill -> !PublicityStatusEnum.canBePublicity(pubBill.getString("pubstatus")));
            if (checkResult) {
                String tipNotification = ResManager.loadKDString("只能公示状态为待（重新）公示的单据。", "PublicityBillList_9", "tdc-cadm-formplugin");
                getView().showErrorNotification(tipNotification);
                String opName = ResManager.loadKDString("公示", "PublicityBillList_13", "tdc-cadm-formplugin");
                // Records the refused attempt in the operation log under the cadm_publicity entity
                // before returning.
                NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, tipNotification, "cadm_publicity");
                return;
            }
            showPubWindowForm();
        }
        // Both operations end with the same refresh call, made on the withdraw service.
        if (operateKey.equals("reject") || operateKey.equals("withdraw")) {
            // 拒绝/撤回后刷新页面
            WITHDRAW_FORM_SERVICE.refreshAfterDoOperation(args, this);
        }
    }

    /**
     * 显示公示弹窗页
     */
    private void showPubWindowForm() {
        // Opens the publicity entry dialog as a modal in add-new mode; its close callback carries
        // the action id "publicity", which closedCallBack matches to finish publishing.
        IFormView view = getView();
        //设置公示弹出公示单页面
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_pubwindow");
        Map<String, Object> customParam = Maps.newHashMap();
        if (HRStringUtils.equals("publicity", "publicity")) {
            // Only the first selected key is read; that bill is the data object for both code-rule
            // reads and, for a single selection, the source of the prefilled values.
            DynamicObject pubBill = PUBLICITY_BILL_APPLICATION_SERVICE.queryOriginalOneById(
                    "id,pubstartdate,pubenddate,pubfile,pubinstruction", getSelectedRows().getPrimaryKeyValues()[0]);
            // 公示批次单号
            String pubBatchNum = CodeRuleServiceHelper.readNumber("cadm_publicity", pubBill, String.valueOf(RequestContext.get().getOrgId()));
            String pubFileNum = CodeRuleServiceHelper.readNumber("cadm_publicitybasebill", pubBill, String.valueOf(RequestContext.get().getOrgId()));
            customParam.put("pubbatchnum", pubBatchNum);
            customParam.put("pubfilenum", pubFileNum);
            customParam.put("ids", getSelectedRows().getPrimaryKeyValues());
            showParameter.setStatus(OperationStatus.ADDNEW);

            // 单条时带出原有的公示信息
            if (getSelectedRows().size() == 1) {
                customParam.put("pubfile", pubBill.getString("pubfile"));
                customParam.put("pubstartdate", pubBill.getDate("pubstartdate"));
                customParam.put("pubenddate", pubBill.getDate("pubenddate"));
                customParam.put("pubinstruction", pubBill.getString("pubinstruction"));
            }
        }
        customParam.put("ids", getSelectedRows().getPrimaryKeyValues());
        showParameter.setCustomParams(customParam);
        showParameter.setCloseCallBack(new CloseCallBack(this, "publicity"));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    /**
     * Dispatches on the action id; each of the four withdraw and reject branches runs only when
     * the dialog returned a non-empty map, and hands that map to the matching service.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        Map<String, Object> returnMap = CastUtils.castMap(callBackEvent.getReturnData(),
                String.class);
        String actionId = callBackEvent.getActionId();
        // 部分撤回，选择界面确认后再次确认
        if ("withdraw_part".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            WITHDRAW_FORM_SERVICE.withdrawPartCloseCallBackPublicity(returnMap, this);
        }
        // 全部撤销，选择界面确认后再次确认
        if ("withdraw_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            WITHDRAW_FORM_SERVICE.withdrawAllCloseCallBack(returnMap, this);
        }
        //  拒绝--全部任免对象公示不通过，选择界面确认后再次确认
        if ("reject_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectAllCloseCallBack(returnMap, this);
        }
        // 拒绝--部分任免对象公示不通过，选择界面确认后再次确认
        if ("reject_part".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectPartCloseCallBack(returnMap, this);
        }
        // 公示
        Boolean isOperationClose = (Boolean) returnMap.get("isClose");
        // The publicity branch needs the dialog to report isClose as TRUE; any other value,
        // including a missing key, ends the callback with no action.
        if ("publicity".equals(actionId) && Boolean.TRUE.equals(isOperationClose)) {
            // Permission is checked by invoking the haspubperm operation; a null or failed result
            // stops here without a message or a log entry.
            OperationResult hasPubPerm = getView().invokeOperation(HAS_PUB_PERM);
            if (hasPubPerm == null || !hasPubPerm.isSuccess()) {
                return;
            }
            String opName = ResManager.loadKDString("公示", "PublicityBillList_13", "tdc-cadm-formplugin");
            if (CollectionUtils.isEmpty(returnMap)) {
                if (HRStringUtils.isNotEmpty(opName)) {
                    NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName,
                            ResManager.loadKDString("取消公示操作成功。", "PublicityBillList_21", "tdc-cadm-formplugin"), "cadm_publicity");
                }
                return;
            }
            IFormView view = getView();
            String successNotification = ResManager.loadKDString("公示成功。", "PublicityBillList_5", "tdc-cadm-formplugin");
            // 公示
            Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
            // Keys are converted to Long through their string form, so a key whose text is not
            // numeric throws NumberFormatException here.
            List<Long> pkIds = Arrays.stream(primaryKeyValues).map(primaryKey -> Long.valueOf(primaryKey.toString())).collect(Collectors.toList());
            // Returns the numbers of the bills that could not be published; an empty or null set
            // counts as full success, which shows a notice, logs it and refreshes the list.
            Set<String> failedBillNos = PUBLICITY_BILL_APPLICATION_SERVICE.doPublicAfterConfirmOp(returnMap, pkIds);
            //  公示全成功
            if (CollectionUtils.isEmpty(failedBillNos)) {
                view.showSuccessNotification(successNotification);
                NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, successNotification, "cadm_publicity");
                view.invokeOperation("refresh");
                view.sendFormAction(view);
                return;
            }
            // 公示失败
            String tipNotification = ResManager.loadKDString("只能公示状态为待（重新）公示的单据。", "PublicityBillList_9", "tdc-cadm-formplugin");
            // When only one bill was selected and it failed, the user sees the generic status
            // message and the list refreshes, with no summary dialog.
            if (getSelectedRows().size() == 1) {
                view.showErrorNotification(tipNotification);
                NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, tipNotification, "cadm_publicity");
                view.invokeOperation("refresh");
                view.sendFormAction(view);
                return;
            }
            List<String> errorMsgList = Lists.newArrayList();
            int total = getSelectedRows().size();
            int failedNum = failedBillNos.size();
            // Example: 5 selected and 2 failed gives the title "共5条单据，公示操作成功3条，失败2条" with two
            // entries of the form "billno:message".
            int successNum = total - failedNum;
            String title = MessageFormat.format(ResManager.loadKDString("共{0}条单据，公示操作成功{1}条，失败{2}条",
                    "PublicityBillList_1", "tdc-cadm-formplugin"), total, successNum, failedNum);
            failedBillNos.forEach(billNo -> errorMsgList.add(billNo + ":" + tipNotification));
            CADM_FORM_SERVICE.showBosDefaultOperationResult(title, errorMsgList, view);
            // The whole error list is logged as one message built from the list's toString.
            NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, errorMsgList.toString(), "cadm_publicity");
        }
    }

    /**
     * 获取撤回的公示单数据（含同批次的公示单）
     *
     * @return 公示单数据
     */
    private DynamicObject[] getPublicityBillsByWithdraw() {
        // Widens the selection so that every bill sharing a publicity batch number with a selected
        // bill is included; selected bills without a batch number are taken on their own.
        List<Object> pkIds = getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        // Only pubbatchnum is requested, but id is also read from these results as the key of the
        // map below.
        DynamicObject[] batchNumDynamic = PUBLICITY_BILL_APPLICATION_SERVICE.queryPublicityBillById("pubbatchnum", pkIds);
        // A null or empty query result returns an empty array, so the withdraw service is then
        // given no bills.
        if (null == batchNumDynamic || batchNumDynamic.length == 0) {
            return new DynamicObject[0];
        }
        // 公示单主键与批次号的映射，批次号可能为空
        Map<Object, String> pkMapBatchNum = Arrays.stream(batchNumDynamic).collect(
                Collectors.toMap(dynamicObject -> dynamicObject.get("id"), dynamicObject -> dynamicObject.getString("pubbatchnum") == null ? "" : dynamicObject.getString("pubbatchnum"), (v1, v2) -> v1));
        List<String> batchNumList =
                Arrays.stream(batchNumDynamic).map(dynamicObject -> dynamicObject.getString("pubbatchnum")).distinct().collect(Collectors.toList());

        List<Object> notBatchNumList = Lists.newArrayList();
        // The list check looks only for null, "" and a single space, while the check for each key
        // uses isBlank, which also catches other whitespace.
        if (batchNumList.contains(null) || batchNumList.contains("") || batchNumList.contains(" ")) {
            pkIds.forEach(pk -> {
                String batchNum = pkMapBatchNum.get(pk);
                if (HRStringUtils.isBlank(batchNum)) {
                    notBatchNumList.add(pk);
                }
            });
        }
        // List.remove(Object) removes one occurrence, and after distinct() each of these values
        // appears at most once, so these three calls leave only real batch numbers.
        batchNumList.remove(null);
        batchNumList.remove("");
        batchNumList.remove(" ");

        // 上面已经有null值添加到notBatchNumList中，batchNumList只保留有批次号的数据
        String selectProperties = "id,person.name,person.number,billno,nominatebill.aposition.name,nominatebill.ajob.name,"
                + "nominatebill.astandardposition.name,nominatebill.appointstatus,nominatebill.dposition.name,"
                + "nominatebill.djob.name,nominatebill.dstandardposition.name,pubstatus,pubbatchnum";
        // Two queries: all bills in the listed batches, plus the selected bills without a batch,
        // by id. Example: selecting A (batch B1) and C (no batch), where B1 also holds D, yields A
        // and D, then C.
        DynamicObject[] haveBatchData = PUBLICITY_BILL_APPLICATION_SERVICE.getAllByPubBatchNumList(selectProperties, batchNumList);
        DynamicObject[] dynamicObjects = PUBLICITY_BILL_APPLICATION_SERVICE.queryPublicityBillById(selectProperties, notBatchNumList);

        // Batched bills come first in the result, followed by the bills without a batch.
        List<DynamicObject> result = Lists.newArrayList(haveBatchData);
        result.addAll(Arrays.asList(dynamicObjects));
        return result.toArray(new DynamicObject[0]);

    }

    /**
     * 获取选中的公示单数据
     *
     * @return 公示单数据
     */
    private DynamicObject[] getPublicityBills() {
        // Queries only the selected bills by primary key, with the person, position, job and
        // status fields that the reject service is given; there is no batch expansion here.
        List<Object> pkIds = getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        return PUBLICITY_BILL_APPLICATION_SERVICE.queryPublicityBillById("id,person.name,person.number,billno,nominatebill.aposition.name,"
                        + "nominatebill.appointstatus,nominatebill.dposition.name,pubstatus,nominatebill.positiontype,nominatebill.ajob.name,"
                        + "nominatebill.astandardposition.name,nominatebill.djob.name,nominatebill.dstandardposition.name",
                pkIds);

    }


}
