/*
 * Runs the release-bill list: it limits rows to the current user's bills, adjusts how some columns
 * look, and drives the release, reject and withdraw operations. Release takes two steps. When
 * "listrelease" succeeds, a modal release window opens with generated numbers. When that window
 * closes with data, closedCallBack checks release permission, reloads the selected bills, reports
 * which can be released, and hands those bills to the application service. Before reject and
 * withdraw are validated, their form services receive freshly queried selected bills. Their
 * dialogs report back through action ids that closedCallBack routes. All services sit in static
 * fields shared by every plugin instance.
 */
package kd.tdc.cadm.formplugin.web.release;

import com.google.common.collect.Lists;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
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
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchRejectFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchWithdrawFormService;
import kd.tdc.cadm.formplugin.web.formservice.DismissPositionCommonService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * 发布单列表插件
 */
public class AppointReleaseList extends HRCoreBaseBillList {

    private static final FormCommonService FORM_COMMON_SERVICE = ServiceFactory
            .getService(FormCommonService.class);

    private static final ReleaseBillApplicationService RELEASE_BILL_APPLICATION_SERVICE = (ReleaseBillApplicationService) ServiceFactory
            .getService(ReleaseBillApplicationService.class);

    private static final CadmFormService CADM_FORM_SERVICE = (CadmFormService) ServiceFactory
            .getService(CadmFormService.class);

    private static final AppointBatchRejectFormService REJECT_FORM_SERVICE = (AppointBatchRejectFormService) ServiceFactory
            .getService(AppointBatchRejectFormService.class);

    private static final AppointBatchWithdrawFormService WITHDRAW_FORM_SERVICE = (AppointBatchWithdrawFormService) ServiceFactory
            .getService(AppointBatchWithdrawFormService.class);

    /**
     * Release statuses hidden by setFilter. Arrays.asList makes this list fixed-size.
     */
    private static final List<String> STATUS_LIST = Arrays
            .asList(new String[] {ReleaseStatusEnum.NOT_TRIGGER.getNum(), ReleaseStatusEnum.DEL.getNum()});

    //免职岗位通用服务
    private static final DismissPositionCommonService DISMISS_POSITION_COMMON_SERVICE = (DismissPositionCommonService) ServiceFactory
            .getService(DismissPositionCommonService.class);

    //通用业务类
    private static final NominateCommonFormService NOMINATE_COMMON_FORM_SERVICE = (NominateCommonFormService) ServiceFactory
            .getService(NominateCommonFormService.class);

    //拟免岗位
    private static final String WILL_DISMISS_POSITION = "nominatebill.dposition.name";
    //判断是否具有发布的权限
    private static final String HAS_RELEASE_PERM = "hasreleaseperm";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
    }

    /**
     * 注册事件监听
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Click listeners go on these three control keys. The operation hooks below switch on the
        // operate keys "listrelease", "reject" and "withdraw" instead.
        addClickListeners(new String[] {"release", "recallrelease", "reject"});
    }

    /**
     * 默认过滤条件，过滤当前人的发布单
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Each added filter narrows the list further: the handler must include the current user,
        // the release status must not be in STATUS_LIST, and the linked nomination bill must not
        // be waiting for appointment.
        QFilter handlerFilter = new QFilter("handler.fbasedataid", "in", RequestContext.get().getCurrUserId());
        QFilter statusFilter = new QFilter("releasestatus", "not in", STATUS_LIST);
        e.getQFilters().add(handlerFilter);
        e.getQFilters().add(statusFilter);
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=",
                AppointStatusEnum.WAIT_APPOINT.getVal());
        e.getQFilters().add(appointStatusQFilter);
        // Rows are ordered by release status ascending, and newest first within each status.
        e.setOrderBy("releasestatus asc,createtime desc");
    }

    /**
     * Called for each cell. Only the handler-name and will-dismiss-position columns are rewritten;
     * every other column keeps its default value.
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        //设置处理人的显示
        ColumnDesc source = (ColumnDesc) evt.getSource();
        // 获取到当前字段名称
        String fieldKey = source.getFieldKey();
        if ("handler.name".equals(fieldKey)) {
            CADM_FORM_SERVICE.billListShowHandler(evt);
        }
        // Along with the column key, the service receives the job-name and standard-position-name
        // keys of the same nomination bill.
        if (WILL_DISMISS_POSITION.equals(fieldKey)) {
            DISMISS_POSITION_COMMON_SERVICE.packageDismissPositionData(evt, WILL_DISMISS_POSITION,
                    "nominatebill.djob.name", "nominatebill.dstandardposition.name");
        }
    }

    /**
     * Does not call super; the display of the person number column is handed to the common form
     * service.
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        // 人员编号列的显示处理
        FORM_COMMON_SERVICE.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // The selected bills are reloaded through the service rather than read from the list rows.
        // If even one bill cannot be released, the whole operation is cancelled. For example,
        // selecting three bills where one has a non-releasable status cancels all three, shows the
        // error and writes a log entry.
        if ("listrelease".equals(operateKey)) {
            //校验当前提交的发布单的发布状态
            DynamicObject[] releaseArr = getSelectRows();
            List<String> statusNoOkList = Arrays.stream(releaseArr)
                    .filter(releaseBill -> !ReleaseStatusEnum.canBeRelease(releaseBill.getString("releasestatus")))
                    .map(release -> release.getString("billno"))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(statusNoOkList)) {
                String errorMess = ResManager.loadKDString("只能提交发布状态为待发布或待重新发布的单据。",
                        "AppointReleaseList_5", "tdc-cadm-formplugin", new Object[0]);
                getView().showErrorNotification(errorMess);
                NOMINATE_COMMON_FORM_SERVICE.addLog(this.getView(),
                        ResManager.loadKDString("发布",
                                "AppointReleaseList_6", "tdc-cadm-formplugin", new Object[0]),
                        errorMess, "cadm_appointrelease");
                args.setCancel(true);
                return;
            }
        }

        //驳回操作校验
        if ("reject".equals(operateKey)) {
            // setExportBills must come before the validator call, so validation sees the current
            // selection with its nomination position and job fields.
            REJECT_FORM_SERVICE.setExportBills(queryReleaseBills());
            REJECT_FORM_SERVICE.callValidatorBeforeDoOperation(args, "reject", this);
        }
        //撤回操作校验
        if ("withdraw".equals(operateKey)) {
            WITHDRAW_FORM_SERVICE.setExportBills(queryReleaseBills());
            WITHDRAW_FORM_SERVICE.callValidatorBeforeDoOperation(args, "withdraw", this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        if ("listrelease".equals(operateKey)) {
            //调用发布核心的入口
            if (args.getOperationResult().isSuccess()) {
                // The release window opens only when the list operation result reports success.
                releaseCore();
            }
        }
        // Both reject and withdraw refresh the list and show their result through the reject
        // service's refresh method.
        if (operateKey.equals("reject")
                || operateKey.equals("withdraw")) {
            //刷新单据列表,并提示结果
            REJECT_FORM_SERVICE.refreshAfterDoOperation(args, this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actId = closedCallBackEvent.getActionId();
        // The dialog's return data is cast to a string-keyed map. If that map is empty, handling
        // stops for every action id, not just the release window.
        Map<String, Object> returnMap = CastUtils.castMap(closedCallBackEvent.getReturnData(), String.class);
        if (CollectionUtils.isEmpty(returnMap)) {
            return;
        }
        if ("cadm_releasewindow".equals(actId)) {
            //发布弹窗关闭后执行发布
            OperationResult hasReleasePerm = this.getView().invokeOperation(HAS_RELEASE_PERM);
            if(hasReleasePerm == null || !hasReleasePerm.isSuccess()){
                return;
            }
            // The selection is reloaded here because bill statuses may have changed while the
            // window was open.
            DynamicObject[] releaseArr = getSelectRows();
            List<Object> idList = Arrays.stream(releaseArr)
                    .map(dataEntity -> dataEntity.getLong("id"))
                    .collect(Collectors.toList());
            // This second query loads, by primary key, the fields the batch release works with,
            // such as instance id, bill status and the handling times.
            DynamicObject[] dynamicObjects = RELEASE_BILL_APPLICATION_SERVICE.queryReleaseBills(
                    "id,billno,relsbatchnum,relsfilenum,releasetime,signer,signdate,relsprinttpl,releasestatus,modifytime,relsdealtime,subhandler,instanceid,billstatus",
                    idList);
            //提示发布结果
            noticeMessage(dynamicObjects);
            // noticeMessage has already reported counts from the status check alone. Only bills
            // that still pass canBeRelease are released, together with the values returned from
            // the window.
            DynamicObject[] releaseBills = Arrays.stream(dynamicObjects)
                    .filter(dynamicObject -> ReleaseStatusEnum.canBeRelease(dynamicObject.getString("releasestatus")))
                    .toArray(DynamicObject[]::new);
            RELEASE_BILL_APPLICATION_SERVICE.doReleaseForBatchBill(releaseBills, returnMap);
            // Refreshing afterwards makes released bills show their new status.
            getView().invokeOperation("refresh");
        }
        // Each reject or withdraw dialog, with its whole-selection or partial variant, is routed
        // by action id to the matching service callback, which receives this plugin.
        if ("withdraw_all".equals(actId) && !CollectionUtils.isEmpty(returnMap)) {
            WITHDRAW_FORM_SERVICE.withdrawAllCloseCallBack(returnMap, this);
        }
        if ("withdraw_part".equals(actId) && !CollectionUtils.isEmpty(returnMap)) {
            WITHDRAW_FORM_SERVICE.withdrawPartCloseCallBack(returnMap, this);
        }
        if ("reject_all".equals(actId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectAllCloseCallBack(returnMap, this);
        }
        if ("reject_part".equals(actId) && !CollectionUtils.isEmpty(returnMap)) {
            REJECT_FORM_SERVICE.rejectPartCloseCallBack(returnMap, this);
        }
    }

    /**
     * 发布提示
     */
    private void noticeMessage(DynamicObject[] dynamicObjects) {
        //校验当前提交的发布单的发布状态
        List<String> statusNotOk = Arrays.stream(dynamicObjects)
                .filter(releaseBill -> !ReleaseStatusEnum.canBeRelease(releaseBill.getString("releasestatus")))
                .map(release -> release.getString("billno"))
                .collect(Collectors.toList());
        // statusOk is the complement of statusNotOk, so their sizes always add up to
        // dynamicObjects.length.
        List<String> statusOk = Arrays.stream(dynamicObjects)
                .filter(releaseBill -> ReleaseStatusEnum.canBeRelease(releaseBill.getString("releasestatus")))
                .map(release -> release.getString("billno"))
                .collect(Collectors.toList());

        // If no bill fails, the success message is shown and logged, and this also happens for an
        // empty array. The text is chosen before the release service runs, so it reflects only the
        // status check.
        String mess = ResManager.loadKDString("发布成功",
                "AppointReleaseList_9", "tdc-cadm-formplugin", new Object[0]);
        //都可以执行发布
        if (CollectionUtils.isEmpty(statusNotOk)) {
            getView().showSuccessNotification(mess);
            NOMINATE_COMMON_FORM_SERVICE.addLog(this.getView(),
                    ResManager.loadKDString("发布",
                            "AppointReleaseList_6", "tdc-cadm-formplugin", new Object[0]),
                    mess, "cadm_appointrelease");
            return;
        }

        // If exactly one bill fails, only the generic error is shown, even when others succeed.
        // For example, with four bills and one failing, the successful three are not mentioned.
        int failedNum = statusNotOk.size();
        String errorMess = ResManager.loadKDString("只能提交发布状态为待发布或待重新发布的单据。",
                "AppointReleaseList_5", "tdc-cadm-formplugin", new Object[0]);
        //有不能发布的，并且只有一条数据是不可以的
        if (!CollectionUtils.isEmpty(statusNotOk) && failedNum == 1) {
            getView().showErrorNotification(errorMess);
            NOMINATE_COMMON_FORM_SERVICE.addLog(this.getView(),
                    ResManager.loadKDString("发布",
                            "AppointReleaseList_6", "tdc-cadm-formplugin", new Object[0]),
                    errorMess, "cadm_appointrelease");
            return;
        }

        // With two or more failures a summary is built. For example, with five bills and two
        // failing, the title reads total 5, success 3, failed 2, and each failing bill adds a line
        // in the form "billno:error".
        List<String> errorMsgList = Lists.newArrayList();
        int total = dynamicObjects.length;
        int successNum = statusOk.size();
        String title = MessageFormat.format(
                ResManager.loadKDString("共{0}条单据，发布操作成功{1}条，失败{2}条",
                        "AppointReleaseList_2", "tdc-cadm-formplugin", new Object[0]),
                total, successNum, failedNum);
        statusNotOk.forEach(billNo -> {
            errorMsgList.add(billNo + ":" + errorMess);
        });

        // The summary and its per-bill lines go to the platform's standard operation-result
        // display, and the title alone is logged.
        CADM_FORM_SERVICE.showBosDefaultOperationResult(title, errorMsgList, this.getView());
        NOMINATE_COMMON_FORM_SERVICE.addLog(this.getView(),
                ResManager.loadKDString("发布",
                        "AppointReleaseList_6", "tdc-cadm-formplugin", new Object[0]),
                title, "cadm_appointrelease");
    }

    /**
     * 发布调用
     */
    private void releaseCore() {

        // Nothing opens when the reloaded selection is null or empty.
        DynamicObject[] releaseArr = this.getSelectRows();
        if (HRArrayUtils.isEmpty(releaseArr)) {
            return;
        }
        /**
         * 获取编码
         */
        String releaseBatchId = CodeRuleServiceHelper.getNumber("cadm_appointrelease",
                this.getModel().getDataEntity(), String.valueOf(RequestContext.get().getOrgId()));
        // Two numbers are generated from the code rules of cadm_appointrelease and
        // cadm_releasebasebill. Both use the list model's data entity and the current org id as a
        // string. They are passed to the window as releaseBatchId and fileId.
        String fileId = CodeRuleServiceHelper.getNumber("cadm_releasebasebill",
                this.getModel().getDataEntity(), String.valueOf(RequestContext.get().getOrgId()));

        /**
         * 弹出表单
         */
        FormShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("cadm_releasewindow");
        showParameter.setCustomParam("releaseBatchId", releaseBatchId);
        showParameter.setCustomParam("fileId", fileId);
        //将要发布的发布单号放入弹窗参数
        List<String> billList = Arrays.stream(releaseArr)
                .map(release -> release.getString("billno"))
                .collect(Collectors.toList());
        List<Long> billIdList = Arrays.stream(releaseArr)
                .map(release -> release.getLong("id"))
                .collect(Collectors.toList());
        // releaseIdList carries bill numbers and releasePkvalueList carries primary keys, both in
        // selection order.
        showParameter.setCustomParam("releaseIdList", billList);
        showParameter.setCustomParam("releasePkvalueList", billIdList);
        // 如果只选了1个发布单出来，则将之前的值带入弹窗时的默认值
        Map<String, Object> paramsMap = new HashMap<>(16);
        // Only a single selected bill pre-fills release time, signer, sign date and print
        // template. With several bills the map is passed empty.
        if (releaseArr.length == 1) {
            paramsMap.put("releasetime", releaseArr[0].get("releasetime"));
            paramsMap.put("signer", releaseArr[0].get("signer"));
            paramsMap.put("signdate", releaseArr[0].get("signdate"));
            paramsMap.put("relsprinttpl", releaseArr[0].get("relsprinttpl"));
        }
        showParameter.setCustomParam("paramsMap", paramsMap);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // This action id must match the "cadm_releasewindow" branch in closedCallBack, or the
        // window's result is ignored.
        showParameter
                .setCloseCallBack(new CloseCallBack(this, "cadm_releasewindow"));
        this.getView().showForm(showParameter);
    }


    /**
     * Turns the list selection into primary keys and loads the bills from the application service
     * with the fields used by the status checks and the single-bill defaults. Every selected row's
     * primary key must be a Long, because of the cast.
     */
    private DynamicObject[] getSelectRows() {
        List<Long> pkIds = this.getSelectedRows().stream()
                .map(releaseBill -> (Long) releaseBill.getPrimaryKeyValue())
                .collect(Collectors.toList());
        return RELEASE_BILL_APPLICATION_SERVICE.getOriginalReleaseBillById(
                "id,billno,releasestatus,relsbatchnum,person.number,person.name,releasetime,signer,signdate,relsprinttpl,nominatebill.aposition.name,nominatebill.appointstatus,nominatebill.dposition.name",
                pkIds);
    }

    /**
     * 查询发布单列表
     */
    private DynamicObject[] queryReleaseBills() {
        // The primary keys stay as Object. The wider field list adds nomination position type, job
        // and standard position names for the reject and withdraw form services.
        List<Object> pkIds = this.getSelectedRows().stream()
                .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toList());
        return RELEASE_BILL_APPLICATION_SERVICE.queryReleaseBills(
                "id,billno,releasestatus,relsbatchnum,person.number,person.name,releasetime,signer,signdate,relsprinttpl,nominatebill.aposition.name,nominatebill.appointstatus,nominatebill.dposition.name,nominatebill.positiontype,nominatebill.ajob.name,nominatebill.astandardposition.name,nominatebill.djob.name,nominatebill.dstandardposition.name",
                pkIds);
    }
}
