/*
 * Drives the edit page of an appointment release bill, from the checks made before the page opens
 * through release, withdraw and PDF preview. preOpenForm and loadCustomControlMetas take the bill
 * id from the formPkId custom parameter. preOpenForm then refuses to open a bill that is missing,
 * in the NOT_TRIGGER status, or not handled by the current user. beforeBindData sets button
 * visibility from the release status and fills in batch and file numbers. Releasing goes through
 * beforeDoOperation, which validates dates and status and then invokes submitafterrelease; a past
 * release date detours through a confirm dialog that is handled in confirmCallBack. Withdraw
 * handling is delegated to AppointBatchWithdrawFormService at the before, after and close-callback
 * stages.
 */
package kd.tdc.cadm.formplugin.web.release;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.bussiness.util.CastUtils;
import kd.tdc.cadm.bussiness.util.DateUtil;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchWithdrawFormService;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

public class AppointReleasePlugin extends HRDataBaseEdit implements BeforeF7SelectListener {
    /**
     * The services are looked up once, when the class loads, and every instance of this plugin
     * shares them.
     */
    private static final PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);
    private static final AppointBatchWithdrawFormService withdrawService = ServiceFactory.getService(AppointBatchWithdrawFormService.class);
    /**
     * Callback id that links the confirm dialog opened in validateReleaseDate to its branch in
     * confirmCallBack.
     */
    private static final String RELEASE_CONFIRM = "releaseConfirm";
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    private static final ReleaseBillApplicationService releaseBillApplicationService = ServiceFactory.getService(ReleaseBillApplicationService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册按钮事件
        this.addClickListeners(new String[]{"release"});
        this.addClickListeners(new String[]{"previewfile"});
        //为签发模板字段添加F7选择监听器
        BasedataEdit actvEntity = this.getView().getControl("relsprinttpl");
        // The plugin registers itself, so lookups on the relsprinttpl field are filtered by
        // beforeF7Select below.
        actvEntity.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //根据发布状态显示操作按钮
        DynamicObject releaseBill = this.getModel().getDataEntity();
        String releaseStatus = releaseBill.getString("releasestatus");
        if (ReleaseStatusEnum.BE_EFFECTIVE.getNum().equals(releaseStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"release", "bar_save"});
        }
        // This runs after the BE_EFFECTIVE branch, so canBeRelease always decides whether the
        // release button ends up visible; of that branch's effects only the hidden save button
        // remains.
        this.getView().setVisible(ReleaseStatusEnum.canBeRelease(releaseStatus), new String[]{"release"});
        this.getView().setVisible(ReleaseStatusEnum.canBeWithdraw(releaseStatus), new String[]{"withdraw"});
        //待重新发布的单据，重新生成编号
        if (!HRStringUtils.isEmpty(releaseBill.getString("relsbatchnum"))
                && ReleaseStatusEnum.RE_PUBLICIZED.getNum().equals(this.getModel().getDataEntity().getString("releasestatus"))) {
            // A bill in RE_PUBLICIZED status that already has a batch number gets a new batch
            // number and a new file number. Each is read from the code rule of its own entity,
            // using the bill and the current org id.
            String releaseBatchId = CodeRuleServiceHelper.readNumber("cadm_appointrelease", releaseBill, String.valueOf(RequestContext.get().getOrgId()));
            releaseBill.set("relsbatchnum", releaseBatchId);
            String fileId = CodeRuleServiceHelper.readNumber("cadm_releasebasebill", releaseBill, String.valueOf(RequestContext.get().getOrgId()));
            releaseBill.set("relsfilenum", fileId);
        }
        // A number generated above is no longer empty, so these two checks only fill numbers the
        // bill does not have yet; a brand-new bill, for example, gets both here.
        if (HRStringUtils.isEmpty(releaseBill.getString("relsbatchnum"))) {
            String releaseBatchId = CodeRuleServiceHelper.readNumber("cadm_appointrelease", releaseBill, String.valueOf(RequestContext.get().getOrgId()));
            releaseBill.set("relsbatchnum", releaseBatchId);
        }
        // Setting these numbers changes the model, so the data-changed flag is cleared afterwards
        // to keep them from counting as user edits.
        if (HRStringUtils.isEmpty(releaseBill.getString("relsfilenum"))) {
            String fileId = CodeRuleServiceHelper.readNumber("cadm_releasebasebill", releaseBill, String.valueOf(RequestContext.get().getOrgId()));
            releaseBill.set("relsfilenum", fileId);
        }
        //模型数据不改变，不提示离开页面
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Once the parent has bound the data, the bill head, the person card and the appointment
        // panels are drawn into their named containers.
        super.afterBindData(e);
        //显示单据头信息
        cadmFormService.showBillHead(getView(), "headbillinfo");
        //显示人员信息
        showPersonInfo();
        //显示任免信息
        showAppointInfo();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // The source is cast to AbstractOperate to read the operation key, and that key chooses
        // each branch below.
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // On save, the status held on the form is compared with the status stored for the same id.
        // The save is cancelled if the stored status changed after the page was loaded, so a stale
        // form cannot write over it.
        if ("save".equals(operateKey)) {
            // 初始状态
            String oldStatus = this.getModel().getDataEntity().getString("releasestatus");
            // 单据主键
            Object pkValue = this.getModel().getDataEntity().getPkValue();
            List<Long> pkIds = new ArrayList<>();
            // The bill must already have a primary key that parses as a long.
            pkIds.add(Long.valueOf(pkValue.toString()));
            //数据库中状态
            DynamicObject[] releaseBill = releaseBillApplicationService
                    .getOriginalReleaseBillById("releasestatus", pkIds);
            if (!Objects.isNull(releaseBill)) {
                // Only the first returned row is compared.
                if (!oldStatus.equals(releaseBill[0].getString("releasestatus"))) {
                    this.getView().showErrorNotification(ResManager.loadKDString("单据状态已改变，请手动刷新页面",
                            "AppointReleasePlugin_0",
                            "tdc-cadm-formplugin", new Object[]{}));
                    args.setCancel(true);
                }
            }
        }
        if ("release".equals(operateKey)) {
            DynamicObject releaseBill = this.getModel().getDataEntity();
            Date releaseDate = releaseBill.getDate("releasetime");
            Date signDate = releaseBill.getDate("signdate");
            if (releaseDate == null || signDate == null) {
                return;
            }
            //提交签发前的校验
            if (validateSignDate(releaseDate, signDate)) {
                args.setCancel(true);
                return;
            }
            if (validateReleaseDate(releaseDate)) {
                args.setCancel(true);
                return;
            }
        }
        // When the status passes, the release operation itself is not cancelled. The actual
        // submission runs as the separate submitafterrelease operation, and afterDoOperation
        // refreshes the page when that succeeds.
        if ("release".equals(operateKey)) {
            //提交发布前校验
            if (validateReleaseStatus()) {
                args.setCancel(true);
                return;
            }
            //执行提交发布操作
            this.getView().invokeOperation("submitafterrelease");
            return;
        }
        //撤回前处理
        if ("withdraw".equals(operateKey)) {
            // The plugin passes itself so the withdraw service can act on this view and model.
            withdrawService.beforeWithdrawOperationWithSingle(args, this);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // A successful submission reloads the page, so the new status and button visibility show.
        if ("submitafterrelease".equals(operateKey)
                && args.getOperationResult().isSuccess()) {
            this.getView().invokeOperation("refresh");
        }
        // Withdraw post-processing runs first; after it, the save button is shown again and the
        // service refreshes the page.
        if ("withdraw".equals(operateKey)) {
            withdrawService.afterWithdrawOperationWithSingle(args, this);
        }
        // 可编辑，显示保存按钮
        if ("withdraw".equals(operateKey)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
            withdrawService.refreshAfterDoOperation(args, this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // The return data is cast to a map with string keys; a close from the withdraw_all dialog
        // with no data is ignored.
        Map<String, Object> returnMap = CastUtils.castMap(closedCallBackEvent.getReturnData(), String.class);
        String actionId = closedCallBackEvent.getActionId();
        if ("withdraw_all".equals(actionId) && !CollectionUtils.isEmpty(returnMap)) {
            withdrawService.withdrawAllCloseCallBack(returnMap, this);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a Yes on the release confirm dialog continues. The sign-date check is not repeated,
        // but the status is checked again before submitting and refreshing.
        if (RELEASE_CONFIRM.equals(messageBoxClosedEvent.getCallBackId())
                && "Yes".equals(messageBoxClosedEvent.getResultValue())) {
            if (validateReleaseStatus()) {
                return;
            }
            this.getView().invokeOperation("submitafterrelease");
            this.getView().invokeOperation("refresh");
        }
    }

    /**
     * F7基础资料过滤
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        //获取当前事件的字段key
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        //判断字段key值，匹配后有条件的过滤数据
        if (HRStringUtils.equals("relsprinttpl", fieldKey)) {
            // Only print templates bound to the cadm_appointissue form and marked enabled are
            // offered; both conditions are added to the lookup query.
            QFilter entityQFilter = new QFilter("formid.number", "=", "cadm_appointissue");
            QFilter isEnable = new QFilter("enable", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(entityQFilter);
            beforeF7SelectEvent.addCustomQFilter(isEnable);
        }
    }

    /**
     * 覆写父类的click方法
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The click source is a control whose key names the button; only previewfile is acted on
        // here.
        Control sControl = (Control) evt.getSource();
        String fileldName = sControl.getKey();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if ("previewfile".equals(fileldName)) {
            String formId = dataEntity.getString("relsprinttpl.number");
            // With no template chosen, a tip is shown and no PDF URL is built.
            if (HRStringUtils.isEmpty(formId)) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择\"签发模板\"",
                        "AppointReleasePlugin_2",
                        "tdc-cadm-formplugin", new Object[]{}));
            }
            // The ids to print are taken from the bill using its relsbatchnum field. They go into
            // the extra parameters, which are combined with the page id, the entity and the
            // template id into a PDF URL that is then opened for preview.
            List<Object> selectList = PRINT_FORM_SERVICE.getPkIdList(dataEntity, "relsbatchnum");
            //构建pdf URL
            if (!HRStringUtils.isEmpty(formId)) {
                String pdfURL = PRINT_FORM_SERVICE.buildPdfURL(this.getView().getPageId(), "cadm_appointrelease",
                        PRINT_FORM_SERVICE.createPdfExtParam(dataEntity, selectList, "cadm_appointrelease"),
                        dataEntity.getString("relsprinttpl.id"));
                //预览pdf
                PRINT_FORM_SERVICE.previewFile(this.getView(), pdfURL);
            }
        }
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
        // When the page is opened with a formPkId custom parameter, that value is set as the id of
        // the bill to load.
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        String pkId = (String) billShowParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkId)) {
            billShowParameter.setPkId(pkId);
        }
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        // The same formPkId is applied again here, as a long, before the stored bill is checked.
        String pkId = (String) billShowParameter.getCustomParam("formPkId");
        if (HRStringUtils.isNotEmpty(pkId)) {
            billShowParameter.setPkId(Long.valueOf(pkId));
        }
        // getPkId is cast to Long, so the bill id must be a long at this point, whether it came
        // from formPkId or from the caller.
        List<Long> pkIds = Lists.newArrayList((Long) billShowParameter.getPkId());
        DynamicObject[] bills = releaseBillApplicationService
                .getOriginalReleaseBillById("releasestatus,handler.fbasedataid_id,person.name", pkIds);
        // The status and person name are read from the returned row; an empty result cancels the
        // opening.
        if (bills == null || bills.length == 0) {
            e.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效", "AppointReleasePlugin_8",
                    "tdc-cadm-formplugin", new Object[]{}));
            e.setCancel(true);
            return;
        }
        DynamicObject bill = bills[0];
        String releaseStatus = bill.getString("releasestatus");
        // A bill in NOT_TRIGGER status cannot be opened, and the user sees the same message as for
        // a missing bill.
        if (ReleaseStatusEnum.NOT_TRIGGER.getNum().equals(releaseStatus)) {
            e.setCancelMessage(ResManager.loadKDString("当前单据状态发生变化，您的访问链接已失效", "AppointReleasePlugin_8",
                    "tdc-cadm-formplugin", new Object[]{}));
            e.setCancel(true);
            return;
        }
        // Handler ids are collected from every returned row, so the user passes if any row names
        // them. For example, rows with handlers 11 and 12 admit user 12 but cancel the opening for
        // user 13.
        List<Long> userIds = Arrays.stream(bills)
                .map(p -> p.getLong("handler.fbasedataid_id"))
                .collect(Collectors.toList());
        long currUserId = RequestContext.get().getCurrUserId();
        if (!userIds.contains(currUserId)) {
            e.setCancel(true);
            e.setCancelMessage(ResManager.loadKDString("您不是当前单据的处理人，无法访问该单据",
                    "AppointReleasePlugin_9", "tdc-cadm-formplugin", new Object[]{}));
            return;
        }
        // Completed or terminated bills open read-only.
        if (ReleaseStatusEnum.COMPLETED.getNum().equals(releaseStatus) || ReleaseStatusEnum.TERMINATED.getNum().equals(releaseStatus)) {
            billShowParameter.setStatus(OperationStatus.VIEW);
        }
        String personName = bill.getString("person.name");
        // The caption is the localized release title, with the person's name filled in for {0}.
        String caption = ResManager.loadKDString("发布-{0}", "AppointReleasePlugin_10", "tdc-cadm-formplugin", new Object[]{personName});
        billShowParameter.setCaption(caption);
    }

    //人员基本信息
    private void showPersonInfo() {
        cadmFormService.showPersonInfoCard(this.getView(), "personpanel");
    }

    private void showAppointInfo() {
        // The two panel keys listed are passed to the form service together with the appointinfo
        // container.
        List<String> pageList = new ArrayList<>();
        pageList.add("recommendedsourceflex");
        pageList.add("attachmentpanel");
        cadmFormService.showAppointInfoFlex(this.getView(), "appointinfo", pageList);
    }

    private boolean validateSignDate(Date releaseDate, Date signDate) {
        //签发时间大于发布时间
        if (DateUtil.dayAfter(signDate, releaseDate)) {
            this.getView().showErrorNotification(ResManager.loadKDString("签发日期大于发布日期，请重新选择",
                    "AppointReleasePlugin_4",
                    "tdc-cadm-formplugin", new Object[]{}));
            return true;
        }
        return false;
    }

    private boolean validateReleaseDate(Date releaseDate) {
        // Both dates are cut to the start of the day, so only the calendar day counts. A release
        // time of today at 08:00 therefore equals today and passes, while yesterday at 23:59 is
        // before today and opens the confirm dialog.
        Date currDate = HRDateTimeUtils.truncateDate(new Date());
        releaseDate = HRDateTimeUtils.truncateDate(releaseDate);
        //发布时间小于当前日期
        if (releaseDate.before(currDate)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(RELEASE_CONFIRM);
            this.getView().showConfirm(ResManager.loadKDString("发布时间小于当前日期，请谨慎选择",
                    "AppointReleasePlugin_5",
                    "tdc-cadm-formplugin", new Object[]{}),
                    MessageBoxOptions.OKCancel, confirmCallBackListener);
            // Returning true cancels the current release; answering Yes in the dialog resumes the
            // submission through confirmCallBack.
            return true;
        }
        return false;
    }

    private boolean validateReleaseStatus() {
        String releaseStatus = this.getModel().getDataEntity().getString("releasestatus");
        // Only bills in BE_RELEASE or RE_PUBLICIZED status may be submitted; true means the
        // submission is blocked and an error has been shown.
        if (!ReleaseStatusEnum.BE_RELEASE.getNum().equals(releaseStatus)
                && !ReleaseStatusEnum.RE_PUBLICIZED.getNum().equals(releaseStatus)) {
            this.getView().showErrorNotification(ResManager.loadKDString("只能提交发布状态为待发布或待重新发布的单据",
                    "AppointReleasePlugin_6",
                    "tdc-cadm-formplugin", new Object[]{}));
            return true;
        }
        return false;
    }
}
