/*
 * Drives the edit form of a cooperation bill for an exped plan. preOpenForm resolves the primary
 * key, refuses users who are not handlers and picks edit or view status. beforeBindData builds one
 * Rate control per exam item inside "rateflex" and seeds the page cache with scores under
 * "rateap-<itemId>" keys; onGetControl supplies those Rate controls with this class as listener,
 * and update writes each changed score back to the cache. beforeDoOperation copies the cached
 * scores into the entry rows before save or submit. The custom parameter "showFromExamBill" marks
 * opening from a parent exam bill: controls are locked, unfinished results are cleared, and
 * cooperation attachments are shown instead of plan attachments.
 */
package kd.tdc.cadm.formplugin.web.tenure.exped;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Rate;
import kd.bos.form.control.events.RateEvent;
import kd.bos.form.control.events.RateListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.RateAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.entity.ExamItemBo;
import kd.tdc.cadm.bussiness.domain.exped.enums.ExpedCoopStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;

/**
 * @Description 转正考察协作单编辑页面
 */
public class ExpedCoopBillEdit extends HRDataBaseEdit implements RateListener {

    private final static TenureApplicationService tenureService =
        ServiceFactory.getService(TenureApplicationService.class);
    private final static CadmFormService cadmFormService =
        ServiceFactory.getService(CadmFormService.class);
    private final static ExpedCoopBillApplicationService expedCoopService = (ExpedCoopBillApplicationService)ServiceFactory
        .getService(ExpedCoopBillApplicationService.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();

        // Copies the creation time into the "createdatenew" field.
        this.getModel().setValue("createdatenew", dataEntity.getDate("createtime"));

        Long id = dataEntity.getLong("id");
        String coopStatus = dataEntity.getString("coopstatus");
        long handlerId = dataEntity.getLong("handler_id");
        Object showFromExamBill = this.getView().getFormShowParameter().getCustomParam("showFromExamBill");
        // The lock string is passed to each RateAp; bills not awaiting handling, or opened from an
        // exam bill, also lock new and edit and hide the save and submit buttons.
        String lock = "view,submit,audit";
        if (!ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus) || showFromExamBill != null) {
            lock = "new,edit,view,submit,audit";
            this.getView().setVisible(Boolean.FALSE, "bar_save", "bar_submit");
        }
        // Loads each entry row's exam item, remark and score, which are turned into ExamItemBo
        // objects below.
        DynamicObject expedCoop = expedCoopService.queryExpedCoopBillById(
            "entryentity.examitem,entryentity.itemremark,entryentity.score", id);
        List<ExamItemBo> examItemBoList = cadmFormService.convertCoopBillToExamItemBos(expedCoop);
        // Clearing runs before the controls are built, so cleared items show a score of zero.
        if (showFromExamBill != null) {
            setValueFromParent(coopStatus, examItemBoList, handlerId);
        }
        FlexPanelAp flexPanelAp = this.createAp(examItemBoList, lock);

        Container flexPanel = this.getView().getControl("rateflex");
        // Adds the built runtime controls to the existing container so that getControl(key) in the
        // loop below finds each Rate.
        flexPanel.getItems().addAll(((Container)flexPanelAp.buildRuntimeControl()).getItems());

        for (ExamItemBo examItemBo : examItemBoList) {
            String examItemId = examItemBo.getExamItemId();
            BigDecimal score = examItemBo.getScore();
            String key = "rateap-" + examItemId;
            // Seeds the cache that beforeDoOperation parses with new BigDecimal; every entry row's
            // item needs a key here, or saving would fail on a missing value.
            this.getView().getPageCache().put(key, score.toString());

            Rate rate = this.getView().getControl(key);
            rate.setRateScore(score);
        }
        // Sends the generated layout to the client; without it the rate controls would exist only
        // on the server.
        this.getView().updateControlMetadata("rateflex", flexPanelAp.createControl());

        // 转正人员信息卡片
        DynamicObjectCollection interviewee = this.getModel().getDataEntity().getDynamicObjectCollection("interviewee");
        // The default interviewee control is visible only when the interviewee collection is
        // empty.
        this.getView().setVisible(CollectionUtils.isEmpty(interviewee), "defaultinterviewee");
        showPerInfoCardFlex(dataEntity);
        // 考察结果选项
        setCoopResultCombo();
        // 重置数据变更标记
        this.getModel().setDataChanged(false);
    }

    /**
     * Clears results only for bills shown from the parent exam bill that are neither completed nor
     * abandoned after a handler was assigned (handlerId nonzero).
     */
    private void setValueFromParent(String coopStatus, List<ExamItemBo> examItemBoList, long handlerId) {
        // 已完成，或已作废但已有处理人的协作单保留结果，其余协作单不回显结果
        boolean isCompleted = ExpedCoopStatusEnum.COMPLETED.getNumber().equals(coopStatus);
        boolean isDiscard = ExpedCoopStatusEnum.ABANDONED.getNumber().equals(coopStatus) && handlerId != 0L;
        if (isCompleted || isDiscard) {
            return;
        }
        // 清除单据数据的结果
        this.getModel().setValue("coopresult", "");
        this.getModel().setValue("coopcomment", "");
        // Zeroes the header fields; item scores are zeroed only in the Bo list, which feeds both
        // the controls and the page cache.
        this.getModel().setValue("score", 0);
        examItemBoList.forEach(p -> p.setScore(BigDecimal.ZERO));
    }

    private void loadAttachments() {
        // Plan attachments are skipped when opened from the exam bill, where afterBindData shows
        // cooperation attachments instead.
        Object showFromExamBill = this.getView().getFormShowParameter().getCustomParam("showFromExamBill");
        if (showFromExamBill != null) { //外层考察单打开
            return;
        }
        // 考察附件
        DynamicObject examPlan = (DynamicObject)this.getModel().getValue("expedplan");
        // Attachments are looked up on the "cadm_examplan" entity by the bill's expedplan id.
        long examPlanId = examPlan.getLong("id");
        List<Map<String, Object>> attachments =
            AttachmentServiceHelper.getAttachments("cadm_examplan", examPlanId, "attachmentpanelap");
        if (CollectionUtils.isEmpty(attachments)) {
            // 附件不存在则隐藏相关控件
            this.getView().setVisible(Boolean.FALSE, "examplanpanel", "attachlab");
        } else {
            // 附件存在则显示相关控件，并重新绑定附件信息
            this.getView().setVisible(Boolean.TRUE, "examplanpanel", "attachlab");
            AttachmentPanel attachmentPanel = this.getView().getControl("examplanpanel");
            attachmentPanel.bindData(attachments);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 根据状态显示反馈结果
        String coopStatus = this.getModel().getDataEntity().getString("coopstatus");
        // Each of the four result panels is visible only for its own status, so at most one shows.
        this.getView().setVisible(ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus), "behandle");
        this.getView().setVisible(ExpedCoopStatusEnum.COMPLETED.getNumber().equals(coopStatus), "completed");
        this.getView().setVisible(ExpedCoopStatusEnum.TERMINATED.getNumber().equals(coopStatus), "terminated");
        this.getView().setVisible(ExpedCoopStatusEnum.ABANDONED.getNumber().equals(coopStatus), "abandoned");
        // 考察附件
        this.loadAttachments();
        // 协作附件
        Object showFromExamBill = this.getView().getFormShowParameter().getCustomParam("showFromExamBill");
        if (showFromExamBill != null) { //外层考察单打开
            // Reads this bill's id to fetch its own attachments from "cadm_expedcooperate".
            long id = (long)this.getModel().getValue("id");
            List<Map<String, Object>> attachments =
                AttachmentServiceHelper.getAttachments("cadm_expedcooperate", id, "attachmentpanelap");
            // Cooperation attachments are shown only when some exist and the bill is COMPLETED.
            if (CollectionUtils.isEmpty(attachments) || !ExpedCoopStatusEnum.COMPLETED.getNumber()
                .equals(this.getModel().getDataEntity().getString("coopstatus"))) {
                // 附件不存在或协作单未完成则隐藏相关控件
                this.getView().setVisible(Boolean.FALSE, "attachmentpanelap", "attachlap");
            } else {
                // 附件存在则重新绑定附件信息
                AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
                attachmentPanel.bindData(attachments);
            }
        }
    }

    private void showPerInfoCardFlex(DynamicObject dataEntity) {
        // Embeds the "cadm_appointbaseinfo" view into the "personinfocardview" container, passing
        // the department-employee, person and employee ids.
        FormShowParameter showParameter = new FormShowParameter();
        // 此处配置人员信息单据号
        showParameter.setFormId("cadm_appointbaseinfo");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        DynamicObject tenureDy =
            tenureService.queryTenureOriginalOneById("depemp.id,employee.id", dataEntity.getDynamicObject("tenure").getPkValue());
        showParameter.setCustomParam("depEmpId", tenureDy.getString("depemp.id"));
        showParameter.setCustomParam("personId", dataEntity.getString("person.id"));
        showParameter.setCustomParam("employee", tenureDy.getString("employee.id"));
        // 人员信息区域
        showParameter.getOpenStyle().setTargetKey("personinfocardview");
        this.getView().showForm(showParameter);
    }

    /**
     * @Description 考察结果下拉框配置
     */
    private void setCoopResultCombo() {
        // The result options come from the bill's own result plan when it is set, or else from the
        // plan referenced by its exam plan.
        DynamicObject examResultPlan = (DynamicObject)this.getModel().getValue("examresultplan");
        if (examResultPlan == null) {
            // 单据未设置考察结果方案时，取考察方案上的考察结果方案
            DynamicObject examPlan = (DynamicObject)this.getModel().getValue("expedplan");
            Long examResultPlanId = examPlan.getDynamicObject("examresultplan").getLong("id");
            examResultPlan = expedCoopService.queryExamResultPlanByExamResultPlanId(examResultPlanId);
        }
        ComboEdit comboEdit = this.getControl("coopresult");
        List<ComboItem> data = new ArrayList<>();
        DynamicObjectCollection resultPlanEntry = examResultPlan.getDynamicObjectCollection("entryentity");
        // Each result string becomes both the caption and the value; for example, entries "A" and
        // "B" give two combo items, "A" and "B".
        for (DynamicObject entryRow : resultPlanEntry) {
            String result = entryRow.getString("result");
            data.add(new ComboItem(new LocaleString(result), result));
        }
        comboEdit.setComboItems(data);
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // Dynamic "rateap-" keys are not in the form metadata, so a Rate is built on request and
        // this class registered as its listener to receive score changes.
        if (key.startsWith("rateap-")) {
            Rate rate = new Rate();
            rate.setKey(key);
            rate.setView(this.getView());
            rate.addRateListener(this);
            args.setControl(rate);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // The cache holds one score string per rate key, written in beforeBindData and by
            // update.
            Map<String, String> rateScoreMap = this.getView().getPageCache().getAll();
            DynamicObjectCollection examItemScoreRows =
                (DynamicObjectCollection)this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for (int i = 0; i < examItemScoreRows.size(); i++) {
                DynamicObject row = examItemScoreRows.get(i);
                String examItemId = row.getDynamicObject("examitem").getString("id");
                String key = "rateap-" + examItemId;
                // Example: item id 123 maps to key "rateap-123"; a cached "4.5" is stored as score
                // 4.5 on row i.
                BigDecimal score = new BigDecimal(rateScoreMap.get(key));
                this.getModel().setValue("score", score, i);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 保存或提交时，重新绑定附件信息
        String operateKey = args.getOperateKey();
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // Attachments are bound again after save or submit so the panels show current data.
            this.loadAttachments();
        }
        // 提交成功后，刷新父页面并关闭页面
        if (HRStringUtils.equals(args.getOperateKey(), "submit") && args.getOperationResult().isSuccess()) {
            // After a successful submit the parent view shows the message and refreshes,
            // sendFormAction pushes those actions to the parent, and this form closes.
            IFormView parentView = this.getView().getParentView();
            parentView.showSuccessNotification(
                ResManager.loadKDString("提交成功。", "ExpedCoopBillEdit_0", "tdc-cadm-formplugin", new Object[0]));
            parentView.invokeOperation("refresh");
            this.getView().sendFormAction(parentView);
            this.getView().close();
        }
    }

    /**
     * @Description 构建布局信息
     * @param examItemBoList 考察项Bo
     * @param status 锁定状态
     */
    private FlexPanelAp createAp(List<ExamItemBo> examItemBoList, String status) {
        // For each item, in order: a numbered label starting at 1, a remark label only when the
        // remark is non-empty, then a rate control with the lock status; two items with one remark
        // give five controls.
        FlexPanelAp containerAp = cadmFormService.createFlexPanelAp("rateflex");

        int index = 1;
        for (ExamItemBo examItemBo : examItemBoList) {
            String examItemId = examItemBo.getExamItemId();
            LabelAp labelAp = cadmFormService.createLabelAp(index, examItemBo);
            containerAp.getItems().add(labelAp);

            if (HRStringUtils.isNotEmpty(examItemBo.getItemRemark())) {
                LabelAp remarkLabelAp = cadmFormService.createRemarkLabelAp(examItemBo);
                containerAp.getItems().add(remarkLabelAp);
            }
            RateAp rateAp = cadmFormService.createRateAp(examItemId, status);
            containerAp.getItems().add(rateAp);

            index++;
        }

        return containerAp;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter baseShowParameter = (BillShowParameter)e.getSource();
        // A string "formPkId" custom parameter, when present, replaces the primary key before the
        // bill is queried.
        String pkId = (String)baseShowParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkId)) {
            baseShowParameter.setPkId(Long.valueOf(pkId));
        }
        DynamicObject expedCoopDy = expedCoopService.queryExpedCoopBillById("coopstatus,coophandler,person.name",
            (Long)baseShowParameter.getPkId());
        String expedCoopStatus = expedCoopDy.getString("coopstatus");
        // Handler user ids are taken from the "fbasedataid_id" of each coophandler row.
        List<Long> handlerIds = expedCoopDy.getDynamicObjectCollection("coophandler").stream()
            .map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
        // 查看类状态的协作单以查看状态打开
        if (ExpedCoopStatusEnum.isViewStatus(expedCoopStatus)) {
            baseShowParameter.setStatus(OperationStatus.VIEW);
        }
        baseShowParameter.setCaption(
            ResManager.loadKDString("转正考察协作-%s", "ExpedCoopBillEdit_1", "tdc-cadm-formplugin", new Object[] {expedCoopDy.getString("person.name")}));
        long currUserId = RequestContext.get().getCurrUserId();
        Object showFromExamBill = baseShowParameter.getCustomParam("showFromExamBill");
        // Opening is cancelled unless the current user is a handler; opening from the exam bill
        // bypasses this check.
        if (showFromExamBill == null && !handlerIds.contains(currUserId)) {
            e.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据。", "ExpedCoopBillEdit_2", "tdc-cadm-formplugin", new Object[0]));
            e.setCancel(true);
        }
        // 设置单据状态
        boolean opStatus = ExpedCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(expedCoopStatus);
        // Edit status only while the bill awaits handling; every other status opens read-only.
        baseShowParameter.setStatus(opStatus ? OperationStatus.EDIT : OperationStatus.VIEW);
    }

    /**
     * Called by each Rate registered in onGetControl; it stores the new score under the control
     * key that beforeDoOperation reads.
     */
    public void update(RateEvent rateEvent) {
        Control rate = (Control)rateEvent.getSource();
        String key = rate.getKey();
        Number rateScore = rateEvent.getRateScore();
        this.getView().getPageCache().put(key, rateScore.toString());
    }
}
