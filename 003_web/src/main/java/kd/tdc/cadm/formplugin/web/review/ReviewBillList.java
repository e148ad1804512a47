/*
 * Serves the list of cadre review bills and drives the launch-review and reject actions from it.
 * setFilter narrows the list to bills whose handler matches the current user, drops the
 * not-triggered and deleted statuses and bills whose linked nominate bill still waits for
 * appointment, and sorts by status and then newest first. The launch operation checks the selected
 * bills' statuses before it opens the modal cadm_areview window. The window's result comes back
 * through closedCallBack under the action id areview, where it is reported, logged and followed by
 * a list refresh. Rejection is delegated to a shared service: it receives the selected bills
 * before validation, and its reject_all and reject_part close callbacks are also routed through
 * closedCallBack.
 */
package kd.tdc.cadm.formplugin.web.review;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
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
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchRejectFormService;
import kd.tdc.cadm.formplugin.web.formservice.DismissPositionCommonService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;
import kd.tdc.tdcs.bussiness.formservice.FormCommonService;

/**
 * 干部评议-评议单列表插件
 */
public class ReviewBillList extends HRCoreBaseBillList {

    /**
     * Used twice: in the launch operation key "donothing_areview_list" and as the close-callback
     * action id that routes the review window's result back to closedCallBack.
     */
    private static final String A_REVIEW = "areview";

    private static final ReviewBillApplicationService reviewBillApplicationService =
        ServiceFactory.getService(ReviewBillApplicationService.class);

    private static final AppointBatchRejectFormService rejectFormService = ServiceFactory.getService(AppointBatchRejectFormService.class);

    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);

    /**
     * Review statuses that setFilter hides from the list.
     */
    private static final List<String> STATUS_LIST = Arrays.asList(ReviewStatusEnum.NOT_TRIGGER.getReviewStatus(), ReviewStatusEnum.DEL.getReviewStatus());

    private static final FormCommonService formCommonService = ServiceFactory.getService(FormCommonService.class);

    private static final DismissPositionCommonService dismissPositionCommonService =
        ServiceFactory.getService(DismissPositionCommonService.class);

    /**
     * Writes the operation-log entries for launching or cancelling a review.
     */
    private static final NominateCommonFormService NOMINATE_COMMON_FORM_SERVICE = ServiceFactory.getService(NominateCommonFormService.class);

    // 拟申报免职岗位
    private static final String WILL_DISMISS_POSITION = "nominatebill.dposition.name";

    @Override
    public void packageData(PackageDataEvent eve) {
        super.packageData(eve);

        // packageData runs for each cell. Only the handler and dismissal-position columns get
        // custom values, and every other column keeps what super produced.
        ColumnDesc source = (ColumnDesc)eve.getSource();
        String fieldKey = source.getFieldKey();

        // 经办人
        if ("handler.name".equals(fieldKey)) {
            cadmFormService.billListShowHandler(eve);
        }

        if (WILL_DISMISS_POSITION.equals(fieldKey)) {
            // Passes the dismissal-position key together with the job and standard-position keys,
            // so the shared service can fill this cell from the related fields.
            dismissPositionCommonService.packageDismissPositionData(eve, WILL_DISMISS_POSITION, "nominatebill.djob.name", "nominatebill.dstandardposition.name");
        }
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        formCommonService.beforeCreateListColumns(args, "person.number");
    }

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // 只显示经办人为当前用户的评议单
        QFilter handlerFilter =
            new QFilter("handler.fbasedataid", "in", RequestContext.get().getCurrUserId());
        // Matches the handler's base-data id against the current user id, so other handlers' bills
        // never appear.
        setFilterEvent.getQFilters().add(handlerFilter);

        // 状态不为待触发和删除的都可以显示进列表
        setFilterEvent.getQFilters().add(new QFilter("reviewstatus", "not in", STATUS_LIST));

        // Hides bills whose linked nominate bill still has the wait-for-appointment status.
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", "!=", AppointStatusEnum.WAIT_APPOINT.getVal());
        setFilterEvent.getQFilters().add(appointStatusQFilter);

        // Sorts by review status ascending and then by creation time, newest first.
        setFilterEvent.setOrderBy("reviewstatus asc,createtime desc");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("reject".equals(operateKey)) {
            // The selected bills, with the fields queried in getReviewBills, are handed over
            // first, so the validator run on the next line can work on them.
            rejectFormService.setExportBills(getReviewBills());
            rejectFormService.callValidatorBeforeDoOperation(args, "reject", this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // 发起评议：先校验所选评议单状态，全部可评议时才打开评议窗口
        if ("donothing_".concat(A_REVIEW).concat("_list").equals(operateKey)) {
            Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
            // Goes through toString so that a key arriving as a Long or as a String both parse to
            // a Long.
            List<Long> pkIds = Arrays.stream(primaryKeyValues).map(primaryKeyValue-> Long.valueOf(primaryKeyValue.toString())).collect(Collectors.toList());
            DynamicObject[] reviewBills = reviewBillApplicationService.getOriginalReviewBillById("id,reviewstatus", pkIds);
            // One bill outside the reviewable statuses blocks the whole batch. For example, if
            // three bills are selected and one is not reviewable, an error is shown and no window
            // opens. anyMatch over an empty result is false, so an empty selection reaches
            // showReviewWindowForm, which then returns early.
            boolean checkResult =
                    Arrays.stream(reviewBills).anyMatch(reviewBill -> !ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus")));

            if (checkResult) {
                String tipNotification = ResManager.loadKDString("只可对待评议、评议中状态的评议单发起评议。", "ReviewBillList_0", "tdc-cadm-formplugin", new Object[0]);
                getView().showErrorNotification(tipNotification);
                String opName = ResManager.loadKDString("发起评议", "ReviewBillList_1", "tdc-cadm-formplugin", new Object[0]);
                NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, tipNotification, "cadm_reviewbill");
            } else {
                showReviewWindowForm();
            }
        }

        // After a reject operation the shared service refreshes the list.
        if (operateKey.equals("reject")) {
            rejectFormService.refreshAfterDoOperation(args, this);
        }
    }

    /**
     * Opens cadm_areview as a modal window with the selected primary keys as "ids". Its
     * CloseCallBack carries A_REVIEW, so closedCallBack can recognise the result.
     */
    private void showReviewWindowForm() {
        IFormView view = this.getView();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_areview");

        Map<String, Object> customParam = Maps.newHashMap();

        ListSelectedRowCollection selectedRows = this.getSelectedRows();
        // With no selected rows no window is opened.
        if (selectedRows.size() == 0){
            return;
        }

        customParam.put("ids", HRArrayUtils.objects2ArrayList(selectedRows.getPrimaryKeyValues()));

        showParameter.setCustomParams(customParam);
        showParameter.setCloseCallBack(new CloseCallBack(this, A_REVIEW));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        IFormView view = getView();
        // The return data can be empty when the window was closed without a result, so each branch
        // below checks returnMap before use.
        Map<String, Object> returnMap = CastUtils.castMap(callBackEvent.getReturnData(), String.class);
        String actionId = callBackEvent.getActionId();

        // Reject callbacks are handled only when the reject window returned data.
        if ("reject_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            rejectFormService.rejectAllCloseCallBack(returnMap, this);
        }

        if ("reject_part".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            rejectFormService.rejectPartCloseCallBack(returnMap, this);
        }

        // Only handles the review window when it returned no data (cancel) or isClose as true.
        // Other results fall through to the refresh at the end.
        if (A_REVIEW.equals(actionId) && (CollectionUtils.isEmpty(returnMap) || Boolean.TRUE.equals(returnMap.get("isClose")))) {
            String opName = ResManager.loadKDString("发起评议", "ReviewBillList_1", "tdc-cadm-formplugin", new Object[0]);
            if (CollectionUtils.isEmpty(returnMap)) {
                if (HRStringUtils.isNotEmpty(opName)) {
                    String cancelMessage = ResManager.loadKDString("取消发起评议操作成功。", "ReviewBillList_2", "tdc-cadm-formplugin", new Object[0]);
                    NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, cancelMessage, "cadm_reviewbill");
                }
                return;
            }
            // failedIds is the set the review window returned for bills that could not be
            // launched.
            Set<String> failedIds = CastUtils.castSet(returnMap.get("failedIds"), String.class);
            // An empty failedIds means every bill was launched.
            boolean isAllLaunched = CollectionUtils.isEmpty(failedIds);
            if (isAllLaunched) {
                String successNotification = ResManager.loadKDString("发起评议成功。", "ReviewBillList_3", "tdc-cadm-formplugin", new Object[0]);
                view.showSuccessNotification(successNotification);
                // This branch refreshes here because the return below skips the refresh at the end
                // of the method.
                view.invokeOperation("refresh");
                view.sendFormAction(view);
                NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, successNotification, "cadm_reviewbill");
                return;
            }

            // 处理失败内容展示
            List<String> errorMsgList = Lists.newArrayList();
            // The review window returns the bill numbers of the bills that failed.
            List<String> billNoList = new ArrayList<>(failedIds);

            String tipNotification = ResManager.loadKDString("只可对待评议、评议中状态的评议单发起评议。", "ReviewBillList_0", "tdc-cadm-formplugin", new Object[0]);
            // Each failed bill gets the same status message. For example, a failed bill number X
            // becomes "X:" followed by the message.
            billNoList.forEach(billNo -> errorMsgList.add(billNo + ":" + tipNotification));

            // The total is taken from the list's current selection when the window closes. For
            // example, 5 selected with 2 failed gives 3 successes and 2 failures.
            int total = getSelectedRows().size();
            int failedNum = failedIds.size();
            int successNum = total - failedNum;
            String title = MessageFormat
                .format(ResManager.loadKDString("共{0}条单据，发起评议操作成功{1}条，失败{2}条", "ReviewBillList_4",
                    "tdc-cadm-formplugin", new Object[0]), total, successNum, failedNum);

            cadmFormService.showBosDefaultOperationResult(title, errorMsgList, view);
            NOMINATE_COMMON_FORM_SERVICE.addLog(getView(), opName, errorMsgList.toString(), "cadm_reviewbill");
        }
        // Reached for reject callbacks, for other action ids, for review results without isClose
        // true and after the partial-failure report.
        view.invokeOperation("refresh");
        view.sendFormAction(view);
    }

    private DynamicObject[] getReviewBills() {
        // Collects the selected primary keys as Long and loads the person, bill number,
        // appointment and dismissal position, and status fields that the reject service uses.
        List<Long> pkIds = getSelectedRows().stream().map(value -> (Long)value.getPrimaryKeyValue()).collect(Collectors.toList());
        return reviewBillApplicationService.queryReviewBillById(
            "person.name,person.number,billno,nominatebill.aposition.name,nominatebill.appointstatus,nominatebill.dposition.name"
            + ",reviewstatus,nominatebill.positiontype,nominatebill.ajob.name,nominatebill.astandardposition.name,nominatebill.djob.name,nominatebill.dstandardposition.name",
            pkIds);
    }
}
