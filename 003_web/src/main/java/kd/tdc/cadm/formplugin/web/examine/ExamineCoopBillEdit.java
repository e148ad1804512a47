/*
 * Drives the examination cooperation bill form. Before the form opens, preOpenForm lets in only
 * the bill's cooperation handlers or a caller that passes showFromExamBill, and picks edit or view
 * status. During data binding the form builds one label, one optional remark and one rating
 * control per examination item inside "rateflex", and seeds each item's score into the page cache.
 * It also fills the header, the cards, the remaining days and the result combo. The page cache is
 * the shared state for ratings: update writes rating changes into it, and beforeDoOperation copies
 * them into the entry rows on save or submit.
 */
package kd.tdc.cadm.formplugin.web.examine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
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
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;
import kd.tdc.cadm.bussiness.domain.examine.entity.ExamItemBo;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyTypeEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.constants.AppointCommonConstants;

/**
 * 考察协作单处理页面
 *
 */
public class ExamineCoopBillEdit extends HRCoreBaseBillEdit implements RateListener {

    /**
     * Both services are looked up once and shared by every instance of the plugin.
     */
    private final static CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    private final static ExamCoopBillApplicationService examCoopBillApplicationService = ServiceFactory.getService(ExamCoopBillApplicationService.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long id = dataEntity.getLong("id");
        String coopStatus = dataEntity.getString("coopstatus");
        long handlerId = dataEntity.getLong("handler_id");
        // 标记是否从考察单跳转而来，不能处理，只能查看
        Object showFromExamBill = this.getView().getFormShowParameter().getCustomParam("showFromExamBill");
        // Operation statuses passed to createRateAp for each rating control; the wider list set
        // below also includes new and edit.
        String lock = "view,submit,audit";
        if (!ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus) || showFromExamBill != null) {
            lock = "new,edit,view,submit,audit";
            // 非待处理或从考察单打开时，隐藏保存和提交按钮
            this.getView().setVisible(Boolean.FALSE, "bar_save", "bar_submit");
        }
        // 查询考察协作单、评分项、评分等数据
        DynamicObject examCoop = examCoopBillApplicationService.queryExamCoopBillById("entryentity.examitem," +
                "entryentity.itemremark,entryentity.score", id);

        // 将考察协作单信息转换为考察项信息
        List<ExamItemBo> examItemBoList = cadmFormService.convertCoopBillToExamItemBos(examCoop);
        // 从考察单跳转而来
        if (showFromExamBill != null) {
            // Scores are zeroed before the controls and the page cache are filled, so the cleared
            // values are what gets displayed and cached.
            setValueFromParent(coopStatus, examItemBoList, handlerId);
        }
        // The panel metadata must exist before the loop below, because getControl on a "rateap-"
        // key goes through onGetControl to create a Rate wired to this listener.
        FlexPanelAp flexPanelControl = this.createAp(examItemBoList, lock);
        Container flexPanel = this.getView().getControl("rateflex");
        // 将制定好的容器Ap中的控件信息，直接加入到已经存在的容器中
        flexPanel.getItems().addAll(flexPanelControl.buildRuntimeControl().getItems());
        // 设置评分控件的显示元数据信息
        for (ExamItemBo examItemBo : examItemBoList) {
            // 评分控件的Key也包含考察项ID，为了标识唯一，需要加上
            String examItemId = examItemBo.getExamItemId();
            BigDecimal score = examItemBo.getScore();
            // 设置pagecache
            String key = "rateap-" + examItemId;
            // The seeded value is what beforeDoOperation reads back for any item the user never
            // re-rates, so every entry row's item needs an entry here.
            this.getView().getPageCache().put(key, score.toString());
            Rate rate = this.getView().getControl(key);
            rate.setRateScore(score);
        }
        // Pushes the generated panel metadata to the client so the added controls are rendered.
        this.getView().updateControlMetadata("rateflex", flexPanelControl.createControl());

        // 被访谈人为空时，显示默认被访谈人控件
        DynamicObjectCollection interviewee = this.getModel().getDataEntity().getDynamicObjectCollection("interviewee");
        // The default interviewee control is shown only when the interviewee collection is empty,
        // and hidden otherwise.
        this.getView().setVisible(CollectionUtils.isEmpty(interviewee), "defaultinterviewee");

        // 显示单据头部信息
        Map<String, Object> customParams = buildCustomParams();
        cadmFormService.showBillHead(this.getView(), "headbillinfo", customParams);
        // 显示人员信息卡片
        cadmFormService.showPersonInfoCard(this.getView(), "personcardflex");
        // 显示任命信息卡片
        cadmFormService.showAppointInfoFlex(this.getView(), "tabpageap");

        // 计算剩余天数
        this.calculateRemainingDays(dataEntity);
        // 设置协作结果下拉项
        this.setCoopResultCombo();
        // getEnumByVal's result is dereferenced directly, so the stored status must match a known
        // enum value.
        this.getModel().setValue("coopstatuslab", ExamCoopStatusEnum.getEnumByVal(coopStatus).getName());
        // Clears the changed flag so the values written during binding (status label, remaining
        // days, cleared results) are not treated as user edits.
        this.getModel().setDataChanged(false);
    }

    /**
     * 从考察单跳转而来，需要判断协作单状态
     * 1. 如果不是已完成状态，也不是已有处理人的废弃状态，则清空协作结果、意见和评分
     */
    private void setValueFromParent(String coopStatus, List<ExamItemBo> examItemBoList, long handlerId) {
        // A discarded bill keeps its data only if a handler was recorded; for example DISCARD with
        // handlerId 0 is cleared like a pending bill.
        boolean isCompleted = ExamCoopStatusEnum.COMPLETED.getNumber().equals(coopStatus);
        boolean isDiscard = ExamCoopStatusEnum.DISCARD.getNumber().equals(coopStatus) && handlerId != 0L;
        if (!isCompleted && !isDiscard) {
            this.getModel().setValue("coopresult", "");
            this.getModel().setValue("coopcomment", "");
            // Resets the header-level score field, while the loop below zeroes the per-item scores
            // used for the rate controls.
            this.getModel().setValue("score", 0);
            examItemBoList.forEach(p -> p.setScore(BigDecimal.ZERO));
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.loadAttachments();
        Object showFromExamBill = this.getView().getFormShowParameter().getCustomParam("showFromExamBill");
        if (showFromExamBill != null) {
            // Id of this cooperation bill, used to fetch the attachments stored on its own
            // attachment panel.
            long id = (long) this.getModel().getValue("id");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("cadm_examinecooperate", id, "attachmentpanelap");
            // 如果有考察附件，且为已完成状态，需显示附件面板
            if (!CollectionUtils.isEmpty(attachments) && ExamCoopStatusEnum.COMPLETED.getNumber().equals(this.getModel().getDataEntity().getString("coopstatus"))) {

                AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
                attachmentPanel.bindData(attachments);
            } else {
                // Both the panel and its label are hidden when there are no attachments or the
                // bill is not completed.
                this.getView().setVisible(Boolean.FALSE, "attachmentpanelap", "attachlap");
            }

        }
    }

    /**
     * Shows the examination plan's attachments in "examplanpanel" only when the form was not
     * opened from the examination bill; requires the examplan reference to be set.
     */
    private void loadAttachments() {
        Object showFromExamBill = this.getView().getFormShowParameter().getCustomParam("showFromExamBill");
        if (showFromExamBill == null) {
            DynamicObject examPlan = (DynamicObject) this.getModel().getValue("examplan");
            long examPlanId = (long) examPlan.getLong("id");
            List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("cadm_examplan", examPlanId, "attachmentpanelap");
            if (CollectionUtils.isEmpty(attachments)) {
                this.getView().setVisible(Boolean.FALSE, "examplanpanel", "attachlab");
            } else {
                this.getView().setVisible(Boolean.TRUE, "examplanpanel", "attachlab");
                AttachmentPanel attachmentPanel = this.getView().getControl("examplanpanel");
                attachmentPanel.bindData(attachments);
            }
        }
    }

    /**
     * 构造单据头部信息
     */
    private Map<String, Object> buildCustomParams() {
        DynamicObject bill = this.getModel().getDataEntity();
        // Initial capacity 16 comfortably holds the roughly ten header entries put below.
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("billno", bill.getString("billno"));
        DynamicObject nominateBill = bill.getDynamicObject("nominatebill");
        customParams.put("appointtype", nominateBill.getString("appointtype.name"));
        customParams.put("orgname", nominateBill.getString("org.name"));
        customParams.put("billtypename", ResManager.loadKDString("考察协作", "ExamineCoopBillEdit_2", "tdc-cadm-formplugin"));
        // 协作状态
        ExamCoopStatusEnum coopStatusEnum = ExamCoopStatusEnum.getEnumByVal(bill.getString("coopstatus"));
        customParams.put("statusname", coopStatusEnum.getName());
        customParams.put("statustype", coopStatusEnum.getStatusType());

        DynamicObject handler = bill.getDynamicObject("handler");
        // Handler name and number are added only when a handler is set, whereas handletime is
        // always put and may be null.
        if (!Objects.isNull(handler)) {
            String handlerName = handler.getString("name");
            String handlerNumber = handler.getString("number");
            customParams.put("handlername", handlerName);
            customParams.put("handlernumber", handlerNumber);
        }
        customParams.put("handletime", bill.getDate("handletime"));
        String applyType = bill.getString("nominatebill.applytype");
        // True only when the nominate bill's apply type equals the FAST enum value.
        customParams.put("isfastapply", ApplyTypeEnum.FAST.getVal().equals(applyType));
        return customParams;
    }

    private void setCoopResultCombo() {
        DynamicObject examResultPlan = (DynamicObject) this.getModel().getValue("examresultplan");
        // When the bill has no result plan of its own, the plan referenced by the examination plan
        // is queried by id instead.
        if (examResultPlan == null) {
            DynamicObject examPlan = (DynamicObject) this.getModel().getValue("examplan");
            Long examResultPlanId = examPlan.getDynamicObject("examresultplan").getLong("id");
            examResultPlan = examCoopBillApplicationService.queryExamResultPlanByExamResultPlanId(examResultPlanId);
        }
        ComboEdit comboEdit = this.getControl("coopresult");
        List<ComboItem> data = new ArrayList<>();
        DynamicObjectCollection resultPlanEntry = examResultPlan.getDynamicObjectCollection("entryentity");
        for (DynamicObject entryRow : resultPlanEntry) {
            String result = entryRow.getString("result");
            // Each result row becomes a combo item whose caption and value are both the result
            // text, so duplicate results produce duplicate items.
            data.add(new ComboItem(new LocaleString(result), result));
        }
        comboEdit.setComboItems(data);
    }

    private void calculateRemainingDays(DynamicObject dataEntity) {
        String coopStatus = dataEntity.getString("coopstatus");
        // 只有待处理状态显示剩余天数
        if (ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(coopStatus)) {
            long dateTime = calculateLatestCompletionTimeMills(dataEntity);
            long remainingTimeMillis = dateTime - System.currentTimeMillis();
            // Remaining days are (deadline minus now) divided by the milliseconds in a day, kept
            // to 1 decimal with HALF_UP; for example 1.5 day lengths left gives "1.5", and 0.26
            // day overdue gives "-0.3".
            BigDecimal remainingDays = BigDecimal.valueOf(remainingTimeMillis).divide(AppointCommonConstants.MILLISECONDS_IN_A_DAY, 1, RoundingMode.HALF_UP);
            this.getModel().setValue("remainingdays", remainingDays.toString());
        } else {
            // Every status other than to-be-handled shows "-" instead of a number.
            this.getModel().setValue("remainingdays", "-");
        }
    }

    /**
     * 计算最晚完成时间
     */
    private long calculateLatestCompletionTimeMills(DynamicObject dataEntity) {
        Date createTime = dataEntity.getDate("createtime");
        BigDecimal examSla = dataEntity.getBigDecimal("examsla");
        // Deadline is createtime plus examsla days in milliseconds, truncated by longValue; a
        // fractional SLA such as 2.5 adds two and a half days.
        return createTime.getTime() + examSla.multiply(AppointCommonConstants.MILLISECONDS_IN_A_DAY).longValue();
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        // 评分控件生成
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
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // 保存操作和提交操作
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            boolean hasZero = false;
            // 将页面缓存中的评分写入模型
            Map<String, String> rateScoreMap = this.getView().getPageCache().getAll();
            // The full data entity is used so the entry rows are available for writing scores back
            // by index.
            DynamicObjectCollection examItemScoreRows = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            for (int i = 0; i < examItemScoreRows.size(); i++) {
                DynamicObject row = examItemScoreRows.get(i);
                String examItemId = row.getDynamicObject("examitem").getString("id");
                String key = "rateap-" + examItemId;
                // Needs a cached score for every row's item; the key matches the one used when
                // seeding and in update.
                BigDecimal score = new BigDecimal(rateScoreMap.get(key));
                this.getModel().setValue("score", score, i);
                // compareTo is used so zero counts as unrated regardless of scale, e.g. both 0 and
                // 0.0.
                if (BigDecimal.ZERO.compareTo(score) == 0) {
                    hasZero = true;
                }
            }
            // 提交时存在未评分的考察项，取消提交
            if ("submit".equals(operateKey) && hasZero) {
                this.getView().showTipNotification(ResManager.loadKDString("存在未评分的考察项，请评分后再提交", "ExamineCoopBillEdit_4", "tdc-cadm-formplugin"));
                args.setCancel(true);
            }
        }
    }


    /**
     * 保存或提交后重新加载考察方案附件
     *
     * @param afterDoOperationEventArgs
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // 保存操作和提交操作
        if ("save".equals(operateKey) || "submit".equals(operateKey)) {
            // Reloads the examination plan attachments once the operation has finished.
            this.loadAttachments();
        }
    }

    /**
     * 构造评分项目容器信息
     */
    private FlexPanelAp createAp(List<ExamItemBo> examItemBoList, String lock) {
        FlexPanelAp containerAp = cadmFormService.createFlexPanelAp("rateflex");
        // Item numbering passed to each title label starts at 1 and follows list order.
        int index = 1;
        for (ExamItemBo examItemBo : examItemBoList) {
            String examItemId = examItemBo.getExamItemId();
            // 创建title
            LabelAp labelAp = cadmFormService.createLabelAp(index, examItemBo);
            containerAp.getItems().add(labelAp);

            // 如果有评分说明 需要直接显示出来
            if (HRStringUtils.isNotEmpty(examItemBo.getItemRemark())) {
                // 创建评分说明控件
                LabelAp remarkLabelAp = cadmFormService.createRemarkLabelAp(examItemBo);
                containerAp.getItems().add(remarkLabelAp);
            }
            // 创建评分控件
            RateAp rateAp = cadmFormService.createRateAp(examItemId, lock);
            containerAp.getItems().add(rateAp);
            index++;
        }
        return containerAp;
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter baseShowParameter = (BillShowParameter) e.getSource();
        // 传入自定义参数 formPkId 时，用它设置pkId
        String pkId = (String) baseShowParameter.getCustomParam("formPkId");
        // A non-empty formPkId custom parameter overrides the bill id the form opens.
        if (HRStringUtils.isNotEmpty(pkId)) {
            baseShowParameter.setPkId(pkId);
        }
        // The primary key must be set by now, since it is parsed as a Long to load the bill.
        Long id = Long.valueOf(baseShowParameter.getPkId().toString());
        // 获取当前考察协作单状态
        DynamicObject bill = examCoopBillApplicationService.queryExamCoopBillById("coopstatus,coophandler,person", id);
        String examineCoopStatus = bill.getString("coopstatus");
        // Each cooperation handler row holds a user id in fbasedataid_id, which is compared with
        // the current user.
        List<Long> userIds = bill.getDynamicObjectCollection("coophandler")
                .stream().map(value -> value.getLong("fbasedataid_id"))
                .collect(Collectors.toList());
        // 获取当前用户id
        long currUserId = RequestContext.get().getCurrUserId();
        Object showFromExamBill = baseShowParameter.getCustomParam("showFromExamBill");
        // 仅本人处理 处理人不为当前用户且来源不为考察单，取消操作
        if (!(showFromExamBill != null || userIds.contains(currUserId))) {
            e.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据", "ExamineCoopBillEdit_1", "tdc-cadm-formplugin"));
            e.setCancel(true);
        }
        boolean opStatus = ExamCoopStatusEnum.TO_BE_HANDLED.getNumber().equals(examineCoopStatus);
        // The form is editable only while the bill is to be handled; every other status opens
        // read-only.
        baseShowParameter.setStatus(opStatus ? OperationStatus.EDIT : OperationStatus.VIEW);
        // 拉起考察协作单，显示的标题：考察协作-人员名称
        String personName = bill.getString("person.name");
        // The {0} placeholder is replaced with the person's name.
        String caption = ResManager.loadKDString("考察协作-{0}", "ExamineCoopBillEdit_3", "tdc-cadm-formplugin", new Object[]{personName});
        baseShowParameter.setCaption(caption);
    }

    @Override
    public void update(RateEvent rateEvent) {
        // The control key is "rateap-" plus the item id, the same key used in the page cache.
        Control rate = (Control) rateEvent.getSource();
        String key = rate.getKey();
        // Overwrites the cached value seeded in beforeBindData; beforeDoOperation reads it back on
        // save or submit.
        Number rateScore = rateEvent.getRateScore();
        // 缓存评分
        this.getView().getPageCache().put(key, rateScore.toString());
    }
}
