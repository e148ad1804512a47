/*
 * Controls the edit form of one issue bill. Before the form opens, it works out the bill id, loads
 * the bill and refuses access in three cases: no row is found, the status is un-triggered, or the
 * current user is not one of its handlers. Otherwise it puts the person's name in the caption.
 * After data loads, bills waiting to be issued get a default handler, result, type and time. On
 * the first bind of a page, the person and appointment cards are drawn and a batch number is
 * filled in, guarded by a page-cache flag. Button clicks go to the issue form service,
 * notice-document lookups are filtered, and a successful submit reloads the view.
 */
package kd.tdc.cadm.formplugin.web.issue;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.IssueBillApplicationService;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueTypeEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopResultEnum;
import kd.tdc.cadm.formplugin.web.formservice.IssueFormService;

/**
 * 任命下达单界面插件
 */
public class IssueBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {

    /**
     * Each service is fetched once per class and shared by every form instance.
     */
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    private static final IssueFormService issueFormService = ServiceFactory.getService(IssueFormService.class);

    private static final IssueBillApplicationService issueBillApplicationService =
        ServiceFactory.getService(IssueBillApplicationService.class);

    /**
     * Keys of the panels and buttons on the form; the two button keys must match the literals
     * registered for clicks in registerListener.
     */
    private static final String FLEX_PERSON_INFO = "perinfoflex";
    /**
     * A value of "1" under this page-cache key marks that the one-time card and batch-number
     * loading has run, so later binds of the same page skip it.
     */
    private static final String KEY_HASLOADINFO = "hasloadinfo";
    private static final String BTN_PREVIEW_FILE = "previewfile";
    private static final String BTN_DOWNLOAD_FILE = "downloadfile";
    private static final String FLEX_HEAD_BILL_INFO = "headbillinfo";
    private static final String FLEX_APPOINT_INFO = "flexnominate";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The cast assumes the form is always opened as a bill.
        BillShowParameter billShowParameter = (BillShowParameter)e.getFormShowParameter();
        // A "formPkId" custom parameter, when present, replaces the primary key the form was
        // opened with.
        Object pkId = billShowParameter.getCustomParam("formPkId");
        if (pkId != null) {
            billShowParameter.setPkId(pkId);
        }

        // The key is parsed from its string form, so either a Long or a numeric string works here.
        Long id = Long.valueOf(billShowParameter.getPkId().toString());

        List<Long> pkIds = new ArrayList<>();
        pkIds.add(id);

        String selectProperties = "issuestatus,handler.fbasedataid_id,person.name";
        //根据任命下达单id查询下达单数据
        DynamicObject[] bills = issueBillApplicationService.queryOriginalIssueBillById(selectProperties, pkIds);
        // A null or empty result means the bill cannot be shown, so opening is cancelled with the
        // expired-link message.
        if (bills == null || bills.length == 0) {
            e.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效", "IssueBillEdit_0", "tdc-cadm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }

        // Status and person name come from the first row only; when the query returns no row for
        // this id the link is refused above.
        DynamicObject bill = bills[0];

        String issueStatus = bill.getString("issuestatus");
        //如果当前单据状态为未触发，此时点击链接进行提示，不允许对该单据操作
        if (IssueStatusEnum.UN_TRIGGER.getNumber().equals(issueStatus)) {
            // An un-triggered bill gets the same expired-link message as a missing one, so the
            // user cannot tell the two cases apart.
            e.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效", "IssueBillEdit_0", "tdc-cadm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        //单据处理人ID
        List<Long> userIds = Arrays.stream(bills).map(p -> p.getLong("handler.fbasedataid_id"))
            .collect(Collectors.toList());
        long currUserId = RequestContext.get().getCurrUserId();
        if (!userIds.contains(currUserId)) {
            e.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据", "IssueBillEdit_1", "tdc-cadm-formplugin", new Object[0]));
            e.setCancel(true);
            return;
        }
        //标题格式变更
        String personName = bill.getString("person.name");
        // The {0} placeholder takes the person's name, giving a caption such as "签发-" followed by
        // that name.
        String caption = ResManager.loadKDString("签发-{0}", "IssueBillEdit_2", "tdc-cadm-formplugin", personName);
        billShowParameter.setCaption(caption);
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Defaults apply only to bills waiting to be issued; bills in any other status show their
        // stored values unchanged.
        String issueStatus = (String)this.getModel().getValue("issuestatus");
        //前端默认赋值（处理人、处理结果、下达方式、签发时间默认当前日期）
        if (IssueStatusEnum.TOBE_ISSUE.getNumber().equals(issueStatus)) {
            // The type default runs before the time default, so an empty type is already online
            // when the issue time is decided.
            this.setHandlerDefault();
            this.setIssueResultDefault();
            this.setIssueTypeDefault();
            this.setIssueTimeDefault();
        }
        // Clearing the changed flag stops the defaults from counting as unsaved user edits.
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The header is redrawn on every bind, unlike the cards below, which are drawn once per
        // page.
        showHeadFlex();
        String hasLoadInfo = this.getPageCache().get(KEY_HASLOADINFO);
        if (!HRStringUtils.equals("1", hasLoadInfo)) {
            //获取人员卡片
            this.showPersonCardFlex();
            //获取任命信息卡片
            this.showAppointInfoView();
            DynamicObject dataEntity = this.getModel().getDataEntity();
            String batchNum = dataEntity.getString("issuebatchnum");
            // A number is generated from the issue-bill code rule, using the current org, only
            // when the bill has none, so a stored number is kept.
            if (HRStringUtils.isBlank(batchNum)) {
                batchNum = CodeRuleServiceHelper.readNumber("cadm_appointissue", dataEntity, String.valueOf(RequestContext.get().getOrgId()));
                this.getModel().setValue("issuebatchnum", batchNum);
            }
            // The flag is set only after all the work, so the refresh that follows a submit
            // redraws only the header.
            this.getPageCache().put(KEY_HASLOADINFO, "1");
            this.getModel().setDataChanged(false);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("previewfile", "downloadfile");
        // The listener is attached to the notice-document control so that beforeF7Select is called
        // when it is opened.
        BasedataEdit noticeDocEdit = this.getView().getControl("appnoticedoc");
        noticeDocEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();

        // Only the notice-document lookup is narrowed; other lookups on this form keep their
        // default lists.
        if ("appnoticedoc".equals(fieldName)) {
            // 过滤任命下达、任命发布的任免通知单
            QFilter entityQFilter = new QFilter("formid.number", "in", Lists.newArrayList("cadm_appointissue", "cadm_appointrelease"));
            // 过滤可用的通知单
            QFilter isEnable = new QFilter("enable", "=", "1");
            // Both filters apply together, so only enabled notices that belong to the issue or
            // release forms are offered.
            beforeF7SelectEvent.addCustomQFilter(entityQFilter);
            beforeF7SelectEvent.addCustomQFilter(isEnable);

        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // The view is refreshed only when the submit succeeded; a failed submit leaves the form as
        // the user left it.
        if (operateKey.equals("submit") && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // 提交成功后刷新界面
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * 任命下达单默认处理人为当前用户
     */
    private void setHandlerDefault() {
        DynamicObject handlerObj = (DynamicObject)this.getModel().getValue("issuehandler");
        // The current user is set only when no handler is stored, so an existing handler is never
        // replaced.
        if (HRObjectUtils.isEmpty(handlerObj)) {
            long currUserId = RequestContext.get().getCurrUserId();
            this.getModel().setValue("issuehandler", currUserId);
        }
    }

    /**
     * 处理结果默认为同意
     */
    private void setIssueResultDefault() {
        String issueResult = (String)this.getModel().getValue("issueresult");
        if (HRStringUtils.isEmpty(issueResult)) {
            this.getModel().setValue("issueresult", CoopResultEnum.AGREE.getNumber());
        }
    }

    /**
     * 下达方式默认为线上
     */
    private void setIssueTypeDefault() {
        String issueType = (String)this.getModel().getValue("issuetype");
        if (HRStringUtils.isEmpty(issueType)) {
            this.getModel().setValue("issuetype", IssueTypeEnum.ONLINE.getNumber());
        }
    }

    /**
     * 签发时间默认当前日期
     */
    private void setIssueTimeDefault() {
        Date issueDate = (Date)this.getModel().getValue("issuetime");
        String issueType = (String)this.getModel().getValue("issuetype");
        // 默认日期为当天，下达方式为线上时更新日期为当天
        if (issueDate == null || IssueTypeEnum.ONLINE.getNumber().equals(issueType)) {
            Date now = new Date();
            this.getModel().setValue("issuetime", now);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The click source is cast to a control so its key can be compared with the two button
        // keys.
        Control btnControl = (Control)evt.getSource();
        String key = btnControl.getKey();
        if (BTN_PREVIEW_FILE.equals(key)) {
            issueFormService.previewIssueFile(this.getModel(), this.getView());
        } else if (BTN_DOWNLOAD_FILE.equals(key)) {
            issueFormService.downloadIssueFile(this.getModel(), this.getView());
        }
    }

    private void showHeadFlex() {
        cadmFormService.showBillHead(this.getView(), FLEX_HEAD_BILL_INFO);
    }

    /**
     * 获取人员卡片
     */
    private void showPersonCardFlex() {
        cadmFormService.showPersonInfoCard(this.getView(), FLEX_PERSON_INFO);
    }

    /**
     * 获取任命信息卡片
     */
    private void showAppointInfoView() {
        // These two sub-panels are hidden inside the appointment card shown on this form.
        List<String> hideFlexList = Lists.newArrayList("recommendedsourceflex", "attachmentpanel");
        cadmFormService.showAppointInfoFlex(this.getView(), FLEX_APPOINT_INFO, hideFlexList);
    }

}
