/*
 * Form plugin behind the review bill page. Before binding, it rebuilds a display-only co-handler
 * entry from the stored bill. After binding, it fills the header and cards, toggles panels by
 * whether co-handler bills exist, and writes an agree/disagree/slow tally into statisticrate.
 * preOpenForm lets a link open a given bill, but refuses it when the stored bill is missing, not
 * yet triggered, or not handled by the current user. An urge click in a display row rechecks
 * stored statuses, messages that co-handler and enforces a 1800-second gap between urges through
 * sendshowtime. Starting a review opens a modal cadm_areview form whose close callback reports the
 * outcome and refreshes the page.
 */
package kd.tdc.cadm.formplugin.web.review;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Toolbar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopResultEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/*
 * 评议单
 */
public class ReviewBillEdit extends HRCoreBaseBillEdit implements HyperLinkClickListener {

    /**
     * 【发起评议】按钮标识 使用关闭回调注册事件
     */
    private static final String A_REVIEW = "areview";
    /**
     * 【评议历史】操作标识
     */
    private static final String VIEW_HIS = "viewhistory";
    /**
     * 【评议历史】对应的动态表单
     */
    private static final String REVIEW_DYNAMIC = "cadm_reviewhisdynamic";
    /**
     * 催办间隔 1800，单位秒
     */
    private static final int CACHE_ONE_DAY = 30 * 60;
    /**
     * 单据服务
     */
    private static final ReviewBillApplicationService reviewBillApplicationService =
        ServiceFactory.getService(ReviewBillApplicationService.class);
    /**
     * 通用 -表单服务
     */
    private static final CadmFormService cadmFormService =
        ServiceFactory.getService(CadmFormService.class);
    /**
     * 评议单 -表单服务
     */
    private static final ReviewBillApplicationService reviewHelpService =
        ServiceFactory.getService(ReviewBillApplicationService.class);

    /**
     * 监听
     */
    @Override
    public void registerListener(EventObject eve) {
        super.registerListener(eve);
        // Toolbar item clicks come back to this plugin. Hyperlink clicks from both entry grids
        // reach hyperLinkClick, which acts only when the clicked field is urgeshow.
        Toolbar toolbar = this.getView().getControl("tbmain");
        toolbar.addItemClickListener(this);
        // 协办人信息（主分录）
        EntryGrid entryGrid = this.getView().getControl("cooperateentry");
        entryGrid.addHyperClickListener(this);

        // 协办人信息作为自定义页面显示的分录
        EntryGrid eventshow = this.getView().getControl("coopershowentry");
        eventshow.addHyperClickListener(this);
        this.addItemClickListeners("coopershowentry");
    }

    /**
     * 【评议单】点击“评议历史”后，打开评议历史界面
     */
    private void showHistory() {
        // The history form gets the current bill's primary key under the custom parameter "review"
        // and opens modally over this page.
        IFormView view = this.getView();
        FormShowParameter formShowParameter = new FormShowParameter();
        // 评议历史打开对应的的动态表单
        formShowParameter.setFormId(REVIEW_DYNAMIC);
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        Map<String, Object> customParam = Maps.newHashMap();
        customParam.put("review", pkValue);
        formShowParameter.setCustomParams(customParam);
        // 模态打开
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(formShowParameter);
    }

    /**
     * 数据绑定前
     *
     * @param eve 事件
     */
    @Override
    public void beforeBindData(EventObject eve) {
        super.beforeBindData(eve);
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        String status = (String)model.getValue("reviewstatus");
        // Rebuilding coopershowentry writes values into the model, so the dirty flag is cleared
        // right after; otherwise merely opening the bill would look like an unsaved change.
        updateShowEntry();
        this.getModel().setDataChanged(false);
        // 催办按钮 评议状态为“评议中”有效，其他状态均为无效。
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        // Both urge controls are shown only when the page opens in EDIT or ADDNEW status and
        // reviewstatus is IN_REVIEW. In any other page status they are hidden, whatever the review
        // status.
        if (OperationStatus.EDIT.getValue() == operationStatus.getValue()
            || OperationStatus.ADDNEW.getValue() == operationStatus.getValue()) {
            // 编辑状态才显示催办按钮，查看状态中不显示
            view.setVisible(ReviewStatusEnum.IN_REVIEW.getReviewStatus().equals(status), "urge");
            view.setVisible(ReviewStatusEnum.IN_REVIEW.getReviewStatus().equals(status), "urgeshow");
        } else {
            // 非编辑状态隐藏催办按钮
            view.setVisible(Boolean.FALSE, "urge");
            view.setVisible(Boolean.FALSE, "urgeshow");
        }
    }

    /**
     * 数据绑定后触发
     *
     * @param eve 事件
     */
    @Override
    public void afterBindData(EventObject eve) {
        super.afterBindData(eve);
        // 单据头及人员卡片信息更新
        cadmFormService.showBillHead(this.getView(), "headbillinfo");
        cadmFormService.showPersonInfoCard(this.getView(), "perinfo");
        cadmFormService.showAppointInfoFlex(this.getView(), "nominateflex");
        // Panel visibility and the tally both depend on stored co-handler bills, so they are
        // recomputed on every bind. The dirty flag is reset afterwards because setReviewResult
        // writes statisticrate into the model.
        showOrHide();
        setReviewResult();
        this.getModel().setDataChanged(false);
    }

    /**
     * 设置评议结果
     */
    private void setReviewResult() {
        // Only coopstatus and revresult of the co-handler bills linked to this review are read.
        // With none, the history action is hidden and statisticrate keeps its current value.
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        String selectProperties = "coopstatus,revresult";
        DynamicObject[] reviewHelpByReviewId =
            reviewBillApplicationService.getReviewHelpByReviewId(selectProperties, pkValue);
        if (reviewHelpByReviewId == null || reviewHelpByReviewId.length == 0) {
            this.getView().setVisible(false, VIEW_HIS);
            return;
        }
        this.getView().setVisible(true, VIEW_HIS);
        // Each counted bill adds to at most one of these three totals, since a bill has a single
        // revresult.
        int successCooperate = 0;
        int disagreeNum = 0;
        int slowNum = 0;
        for (DynamicObject entry : reviewHelpByReviewId) {
            // DISCARD and WAIT bills never reach the counts. Only bills in other co-handling
            // states are tallied.
            if (HRStringUtils.equals(entry.getString("coopstatus"), CoopStatusEnum.DISCARD.getVal())
                || HRStringUtils.equals(entry.getString("coopstatus"), CoopStatusEnum.WAIT.getVal())) {
                // 废弃的-跳过 待分配的-跳过
                continue;
            }
            // Agreement is matched on the literal "1", while disagree and slow use CoopResultEnum
            // numbers. A result matching none of them is counted nowhere. For example, two bills
            // with "1" and one with the SLOW number give 2, 0 and 1.
            if (HRStringUtils.equals(entry.getString("revresult"), "1")) {
                // 同意
                successCooperate++;
            }
            if (CoopResultEnum.DISAGREE.getNumber().equals(entry.getString("revresult"))) {
                // 不同意
                disagreeNum++;
            }
            if (CoopResultEnum.SLOW.getNumber().equals(entry.getString("revresult"))) {
                // 缓议
                slowNum++;
            }
        }
        // The three counts fill placeholders {0}, {1} and {2} of the localized template in that
        // order.
        String result = ResManager.loadKDString("同意 {0} 不同意 {1} 缓议 {2}", "ReviewBillEdit_14",
            "tdc-cadm-formplugin", successCooperate, disagreeNum, slowNum);
        this.getModel().setValue("statisticrate", result);
    }

    /**
     * 根据是否生成协办规则进行显隐控制
     */
    private void showOrHide() {
        Object pkValue = this.getModel().getDataEntity().getPkValue();
        QFilter filter = new QFilter("review", "=", pkValue);
        // Existence is tested with a filter of review equal to this bill's key. With no co-handler
        // bill, the rule panel advconap is hidden and reviewstatus picks which placeholder
        // appears.
        if (!reviewHelpService.ifExistReviewHelp(new QFilter[] {filter})) {
            // 没有协办单时隐藏协办规则面板
            this.getView().setVisible(false, new String[] {"advconap"});
            // 没有协办单数据的情况下，判断评议单的状态，待评议时显示未开始评议面板
            String reviewStatus = this.getModel().getDataEntity().getString("reviewstatus");
            // Only BE_REVIEW shows the "not started" flex. Every other status shows the no-data
            // image and tips instead.
            if (ReviewStatusEnum.BE_REVIEW.getReviewStatus().equals(reviewStatus)) {
                this.getView().setVisible(true, new String[] {"nonstartexamflex"});
                this.getView().setVisible(false, new String[] {"nodataimage", "nodatatips"});
            } else {
                this.getView().setVisible(false, new String[] {"nonstartexamflex"});
                this.getView().setVisible(true, new String[] {"nodataimage", "nodatatips"});
            }
        } else {
            // Once any co-handler bill exists, the blank panel is hidden and the rule panel shown.
            this.getView().setVisible(false, new String[] {"flexpanebanklap"});
            this.getView().setVisible(true, new String[] {"advconap"});
        }
    }

    /**
     * Runs before the page opens and may cancel the open with a message. Otherwise it sets the tab
     * caption to the reviewed person's name.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs eve) {
        super.preOpenForm(eve);
        BillShowParameter billShowParameter = (BillShowParameter)eve.getSource();
        // 通过链接打开时使用传入的单据主键
        String pkId = (String)billShowParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkId)) {
            billShowParameter.setPkId(pkId);
        }
        // 校验当前单据状态，未触发时链接失效
        if (billShowParameter.getPkId() == null) {
            return;
        }
        // The key is parsed from its string form, so a non-numeric key throws
        // NumberFormatException here.
        Long id = Long.valueOf(String.valueOf(billShowParameter.getPkId()));
        List<Long> pkIds = Lists.newArrayList(id);
        DynamicObject[] bills = reviewBillApplicationService.getOriginalReviewBillById("reviewstatus,handler.fbasedataid_id,person.name", pkIds);
        // Only one id is requested, so the first element is used; an empty result refuses the link.
        DynamicObject bill = bills.length == 0 ? null : bills[0];
        String reviewStatus = bill == null ? null : bill.getString("reviewstatus");
        // Both an absent stored bill and a NOT_TRIGGER status cancel the open with the "link
        // expired" message.
        if (bill == null || ReviewStatusEnum.NOT_TRIGGER.getReviewStatus().equals(reviewStatus)) {
            eve.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效。", "ReviewBillEdit_10", "tdc-cadm-formplugin"));
            eve.setCancel(true);
            return;
        }
        // 当前用户是处理人才可以进去
        List<Long> userIds = Arrays.stream(bills).map(item -> item.getLong("handler.fbasedataid_id")).collect(Collectors.toList());
        if (!userIds.contains(RequestContext.get().getCurrUserId())) {
            eve.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据。", "ReviewBillEdit_9", "tdc-cadm-formplugin"));
            eve.setCancel(true);
            return;
        }
        // 通过消息跳转到页面后，页签显示人员姓名
        String personName = bill.getString("person.name");
        String caption = ResManager.loadKDString("评议记录-{0}", "ReviewBillEdit_13", "tdc-cadm-formplugin", personName);
        billShowParameter.setCaption(caption);
    }

    /**
     * Dispatches on the operation key. Several branches refresh or rebuild the page only when the
     * operation result reports success.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        IFormView view = this.getView();
        // 发起评议:操作成功后再弹框。
        if (HRStringUtils.equals(operateKey, "donothing_" + A_REVIEW) && args.getOperationResult().isSuccess()) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("cadm_areview");
            Map<String, Object> customParam = new HashMap<String, Object>(16);
            customParam.put("ids", Lists.newArrayList(this.getModel().getValue("id")));
            showParameter.setCustomParams(customParam);
            showParameter.setCloseCallBack(new CloseCallBack(this, "areview"));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            view.showForm(showParameter);
        }
        // 提交成功后刷新界面
        if (HRStringUtils.equals(operateKey, "submit") && args.getOperationResult().isSuccess()) {
            // A successful submit changes stored states, so the whole page is reloaded.
            this.getView().invokeOperation("refresh");
        }
        // 修改协办单状态过程，刷新协办人
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey, "submit") && !args
            .getOperationResult().isSuccess()) {
            // 更新协办人参与评议历史
            updateShowEntry();
            // The rebuild above writes into the model, so the dirty flag is cleared to keep the
            // page from asking to save.
            this.getModel().setDataChanged(false);
        }
        // 点击评议历史弹出dynamic弹框
        if (HRStringUtils.equals(operateKey, VIEW_HIS)) {
            // The viewhistory operation only opens the history form; it reads nothing from the
            // operation result.
            showHistory();
        }
    }

    /**
     * 标志当前数据库中的单据状态与页面上的是否不一致
     * 
     * @return true:改变
     */
    private boolean isChangeStatus() {
        // Compares the page's reviewstatus with a fresh read of the stored bill and expects that
        // read to return the bill at index 0. On a mismatch it shows an error, logs it under the
        // urge name and returns true, and callers stop there.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String reviewStatus = dataEntity.getString("reviewstatus");
        List<Long> pkIds = new ArrayList<>();
        pkIds.add(Long.valueOf(dataEntity.getPkValue().toString()));
        DynamicObject[] bills = reviewBillApplicationService.getOriginalReviewBillById("reviewstatus", pkIds);
        DynamicObject reviewBill = bills[0];
        if (HRStringUtils.equals(reviewStatus, reviewBill.getString("reviewstatus"))) {
            // 两次状态一致
            return false;
        }
        String opDescription =
            ResManager.loadKDString("单据状态已改变，请手动刷新页面。", "ReviewBillEdit_4", "tdc-cadm-formplugin");
        this.getView().showErrorNotification(opDescription);
        LogServiceHelper.addLog(this.getView(), getUrgeOpName(), opDescription);
        return true;
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent eve) {
        // Only the urgeshow link is handled; clicks on other hyperlink fields do nothing.
        String fieldName = eve.getFieldName();
        if (HRStringUtils.equals(fieldName, "urgeshow")) {
            // 添加业务单据状态判断,在数据库中需要是指定的状态
            DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("coopershowentry", eve.getRowIndex());
            // A display row's id was copied from the co-handler entry's id in updateShowEntry.
            // Here it serves as the key for reading the stored co-handler bill.
            Object pkValue = entryRowEntity.getPkValue();
            // First guard: the review bill's own stored status must still match the page before
            // any urge is sent.
            if (isChangeStatus()) {
                // 单据状态已改变
                return;
            }
            IFormView view = this.getView();
            List<Long> pkIds = new ArrayList<>();
            pkIds.add(Long.valueOf(pkValue.toString()));
            DynamicObject[] bills = reviewBillApplicationService.getOriginalReviewHelpBillById("coopstatus", pkIds);
            // Second guard: the row's shown co-handling status must equal the stored coopstatus.
            // Otherwise the urge is refused, reported and logged.
            if (!HRStringUtils.equals(entryRowEntity.getString("coopstatusshow"), bills[0].getString("coopstatus"))) {
                String opDescription = ResManager.loadKDString("当前单据状态已更新，无法完成催办，请刷新数据查看。", "ReviewBillEdit_5",
                    "tdc-cadm-formplugin");
                view.showErrorNotification(opDescription);
                LogServiceHelper.addLog(this.getView(), getUrgeOpName(), opDescription);
                return;
            }
            // 每个协办人发送催办后记录发送时间，间隔内不能再次发送，以最新时间为准。提示消息。
            DynamicObject entryShowRow = this.getModel().getEntryRowEntity("coopershowentry", eve.getRowIndex());
            Date sendShowTime = entryShowRow.getDate("sendshowtime");
            // With no previous send time, the urge goes out at once. The time is recorded both in
            // storage and on the display row.
            if (HRObjectUtils.isEmpty(sendShowTime)) {
                // 催单并更新
                sendUrgeMessage(entryRowEntity);
                reviewBillApplicationService.updateSendMsgTime(entryRowEntity.getLong("id"));
                // 更新显示分录对应的发送时间
                this.getModel().setValue("sendshowtime", new Date(), eve.getRowIndex());
                // The row's timestamp is set to now so the next click on this row is throttled
                // without reloading. The property is then marked as not changing the data.
                cadmFormService.setPropertyNotDataChanged(this.getModel(), new String[] {"sendshowtime"});
                return;
            }
            Long sendTime = sendShowTime.getTime();
            Long currentTime = System.currentTimeMillis();
            // 两次相差时间
            long costTime = currentTime - sendTime;
            // 30分钟后才可以再次点击催办,发送业务消息。1分钟=60秒 1秒=1000毫秒
            int thousand = 1000;
            // The gap is 1800 * 1000 = 1,800,000 ms and must be strictly exceeded. A click
            // 1,800,001 ms after the last send goes through; one at exactly 1,800,000 ms is
            // refused.
            if (costTime > CACHE_ONE_DAY * thousand) {
                // 第二次催单
                sendUrgeMessage(entryRowEntity);
                reviewBillApplicationService.updateSendMsgTime(entryRowEntity.getLong("id"));
                // 更新分录对应的发送时间
                this.getModel().setValue("sendshowtime", new Date(), eve.getRowIndex());
                cadmFormService.setPropertyNotDataChanged(this.getModel(), new String[] {"sendshowtime"});
            } else {
                // The remaining milliseconds are cut to whole seconds, then split into minutes and
                // seconds. For example, costTime 1,000,500 leaves 799,500 ms, which is 799 s,
                // shown as 13 minutes 19 seconds.
                long waitMinutesTime = (CACHE_ONE_DAY * thousand - costTime) / thousand / 60L;
                long waitSecondsTime = (CACHE_ONE_DAY * thousand - costTime) / thousand % 60L;
                String opDescription = MessageFormat.format(
                    ResManager.loadKDString("该协办已发送过催办消息，再次发送请等待{0}分{1}秒", "ReviewBillEdit_6",
                        "tdc-cadm-formplugin"),
                    waitMinutesTime, waitSecondsTime);
                this.getView().showTipNotification(opDescription);
                LogServiceHelper.addLog(this.getView(), getUrgeOpName(), opDescription);
            }
        }
    }

    /**
     * 催办消息发送
     * 
     * @param entryRowEntity 当前行实体对象
     */
    private void sendUrgeMessage(DynamicObject entryRowEntity) {
        // 催办
        Object pkValue = entryRowEntity.getPkValue();
        // The message link opens cadm_reviewhelpbill with formPkId set to the row key. It goes
        // only to the row's cooperatershow user, carrying the nominate bill id, the
        // cadm_reviewbill entity, template cadm_cb and the row key as business id.
        Long nominateId = this.getModel().getDataEntity().getLong("nominatebill.id");
        String contentUrl =
            new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill").setParameter("formPkId", String.valueOf(pkValue))
                .builder();
        BosMessageService.sendTemplateMessage(contentUrl,
            Lists.newArrayList(entryRowEntity.getLong("cooperatershow.id")), nominateId,
            "cadm_reviewbill", "cadm_cb", (Long)pkValue);
        // The success notice and log entry follow the send call directly; no result from
        // sendTemplateMessage is checked here.
        String opDescription = ResManager.loadKDString("催办成功。", "ReviewBillEdit_7", "tdc-cadm-formplugin");
        this.getView().showSuccessNotification(opDescription);
        LogServiceHelper.addLog(this.getView(), getUrgeOpName(), opDescription);
    }

    /**
     * Handles the return of the cadm_areview modal. Other action ids pass through this method with
     * no effect beyond the parent's handling.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent callBackEvent) {
        super.closedCallBack(callBackEvent);
        IFormView view = this.getView();
        Map<String, Object> returnMap = CastUtils.castMap(callBackEvent.getReturnData(), String.class);
        String actionId = callBackEvent.getActionId();
        // Empty return data is treated as a cancel. A cancel is logged only for the areview
        // action, and the method returns for any action.
        if (CollectionUtils.isEmpty(returnMap)) {
            // 询问界面选择取消，需要记录日志。
            if (A_REVIEW.equals(actionId)) {
                String opDescription =
                    ResManager.loadKDString("取消发起评议操作成功", "ReviewBillEdit_11", "tdc-cadm-formplugin");
                LogServiceHelper.addLog(this.getView(), getOpName(), opDescription);
            }
            return;
        }
        // 反馈处理结果后，界面需要刷新
        if (A_REVIEW.equals(actionId) && Boolean.TRUE.equals(returnMap.get("isClose"))) {
            Set<String> failedBillNos = CastUtils.castSet(returnMap.get("failedIds"), String.class);
            if (CollectionUtils.isEmpty(failedBillNos)) {
                String opDescription =
                    ResManager.loadKDString("发起评议成功。", "ReviewBillEdit_8", "tdc-cadm-formplugin");
                view.showSuccessNotification(opDescription);
                LogServiceHelper.addLog(this.getView(), getOpName(), opDescription);
            } else {
                String opDescription =
                    ResManager.loadKDString("单据状态已改变，请手动刷新页面。", "ReviewBillEdit_4", "tdc-cadm-formplugin");
                view.showErrorNotification(opDescription);
                LogServiceHelper.addLog(this.getView(), getOpName(), opDescription);
            }
            // After reporting, the panels are recomputed and a refresh operation reloads the bill,
            // so new co-handler bills appear.
            view.sendFormAction(view);
            showOrHide();
            // 发起后界面刷新
            view.invokeOperation("refresh");
        }
    }

    /**
     * 获取操作名称
     * 
     * @return 发起评议
     */
    private String getOpName() {
        // Localized label used as the log operation name for the start-review flow, including
        // cancels.
        return ResManager.loadKDString("发起评议", "ReviewBillEdit_12", "tdc-cadm-formplugin");
    }

    /**
     * 获取操作名称（催办）
     * 
     * @return 催办
     */
    private String getUrgeOpName() {
        // The urge label doubles as the log operation name and as the link text placed in WAIT
        // rows of the display entry.
        return ResManager.loadKDString("催办", "ReviewBillEdit_0", "tdc-cadm-formplugin");
    }

    /**
     * 需要更新显示分录中的信息
     * 协办状态为 已处理 反馈信息就可展示出来 其协办参与评议的耗时也可以展示出来
     */
    private void updateShowEntry() {
        // One query loads every co-handler entry field the display needs, plus reviewpassrate and
        // coopcomprate, for the current key.
        DynamicObject reviewBill = reviewBillApplicationService.queryOne(
            "cooperateentry.cooperater,cooperateentry.coopstatus,"
                + "cooperateentry.coopcreatetime,cooperateentry.entrynominatebill,cooperateentry.entrycreator,cooperateentry"
                + ".entryperson,cooperateentry.coopsla,cooperateentry.sendtime,cooperateentry.revresult,cooperateentry.revcomment,"
                + "cooperateentry.cooptaketime,reviewpassrate,coopcomprate,cooperateentry.hisrevrecord",
            this.getModel().getDataEntity().getPkValue());
        // 协办完成率
        this.getModel().setValue("coopcomprate", reviewBill.get("coopcomprate"));
        AbstractFormDataModel formDataModel = (AbstractFormDataModel)this.getModel();
        // The display entry is emptied first, so each call rebuilds it from scratch. Its rows are
        // created in a batch inside beginInit and endInit.
        formDataModel.deleteEntryData("coopershowentry");
        formDataModel.beginInit();
        // Column order here must match the value order in each addRow array; both have 12
        // positions.
        TableValueSetter setter = new TableValueSetter(
            new String[] {"id", "cooperatershow", "coopstatusshow", "showresultshow", "showcommentshow", "showtimeshow",
                "entrynomibillshow", "entrycreatorshow", "entrypersonshow", "coopslashow", "urgeshow", "sendshowtime",});
        // 协办人
        DynamicObjectCollection cooperateEntry = reviewBill.getDynamicObjectCollection("cooperateentry");
        for (DynamicObject entry : cooperateEntry) {
            // DISCARD entries are left out of the display entirely.
            if (CoopStatusEnum.DISCARD.getVal().equals(entry.get("coopstatus"))) {
                // 废弃状态不展示出来
                continue;
            }
            // Entries in neither WAIT nor PROCESSED status show blank urge, result and comment
            // with a take time of 0.
            String urge = "";
            String comment = "";
            String result = "";
            double takeTime = new Double("0");
            if (HRStringUtils.equals((String)entry.get("coopstatus"), CoopStatusEnum.WAIT.getVal())) {
                // 待分配状态可显示 协办参与评议的耗时 以天为单位，保留1位小数。
                Date createTime = entry.getDate("coopcreatetime");
                // For WAIT entries, elapsed days since coopcreatetime are rounded HALF_UP to one
                // decimal. An entry created 36 hours ago gives 129,600,000 ms / 86,400,000 = 1.5
                // days.
                double takeTimeDay = (System.currentTimeMillis() - createTime.getTime()) / 1000.0 / 60 / 60 / 24;
                BigDecimal bigDecimal = BigDecimal.valueOf(takeTimeDay);
                urge = getUrgeOpName();
                takeTime = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();
            }
            if (CoopStatusEnum.PROCESSED.getVal().equals(entry.get("coopstatus"))) {
                // PROCESSED entries show the stored result, comment and the stored cooptaketime
                // rather than a computed age. They get no urge text.
                result = entry.getString("revresult");
                comment = entry.getString("revcomment");
                takeTime = entry.getBigDecimal("cooptaketime").doubleValue();
            }
            setter.addRow(new Object[] {entry.getLong("id"), entry.getLong("cooperater.id"),
                    entry.getString("coopstatus"), result, comment, takeTime, entry.getLong("entrynominatebill.id"),
                    entry.getLong("entrycreator.id"), entry.getLong("entryperson.id"), entry.getString("coopsla"), urge,
                    entry.getDate("sendtime")});
        }
        formDataModel.batchCreateNewEntryRow("coopershowentry", setter);
        formDataModel.endInit();
        // The tally is recomputed from stored bills, and the display grid is redrawn so the
        // rebuilt rows appear.
        this.setReviewResult();
        this.getView().updateView("coopershowentry");
    }

}
