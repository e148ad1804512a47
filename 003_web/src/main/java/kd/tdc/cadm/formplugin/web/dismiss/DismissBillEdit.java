/*
 * Runs the edit form for a dismissal bill. Before opening it picks a caption; before binding it
 * seeds applytype, the initial statuses and the mandatory position field. After binding it decides
 * which panels, which embedded person card and which toolbar buttons show, based on the form's
 * operation status and the bill's appointstatus. Changing a field cascades: picking an employee
 * loads the primary position relation into the history fields, and picking a tenure copies its
 * department and company. The save, unsubmit and terminate operations are checked first and handed
 * to shared form services, whose confirm and close callbacks return through this class.
 */
package kd.tdc.cadm.formplugin.web.dismiss;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.DismissBillApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.common.enums.StatusTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchTerminateFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchUnSubmitFormService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;

/**
 * 免职单据编辑界面插件
 */
public class DismissBillEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    /**
     * Service instances are looked up once per class load and shared by every open form, so they
     * must hold no per-form state.
     */
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);
    private static final DismissBillApplicationService dismissBillApplicationService = ServiceFactory.getService(DismissBillApplicationService.class);
    private static final AppointBatchTerminateFormService terminateFormService = ServiceFactory.getService(AppointBatchTerminateFormService.class);
    private static final AppointBatchUnSubmitFormService unSubmitFormService = ServiceFactory.getService(AppointBatchUnSubmitFormService.class);
    private static final NominateCommonFormService nominateCommonFormService = ServiceFactory.getService(NominateCommonFormService.class);
    /**
     * Keys of the flex containers that setViewVisible shows and hides; renaming a container in the
     * form layout means changing it here too.
     */
    private static final String FLEX_HEADFLEXVIEW = "headflexview";
    private static final String FLEX_DISMISSINFO = "flexdismissinfo";
    private static final String FLEX_BILLBLANK = "flexbillblank";
    private static final String FLEX_EDITINFO = "flexeditinfo";
    private static final String FLEX_PERSONINFOCARDVIEW = "personinfocardview";
    private static final String FLEX_PERSONINFOCARDEDIT = "personinfocardedit";
    private static final String LBL_QUICKDISMISS = "lblquickdismiss";
    private static final String LBL_APPOINTTYPENAME = "appointtypename";
    private static final String D_POSITION_VECTOR = "dpositionvectorap";
    private static final String BTN_SAVE = "bar_save";
    private static final String BTN_SUBMIT = "bar_submit";
    private static final String BTN_UNSUBMIT = "bar_unsubmit";
    private static final String BTN_TERMINATE = "bar_terminate";
    private static final String BTN_DEL = "bar_del";
    private static final String BTN_VIEWFLOWCHART = "bar_viewflowchart";
    private static final String FLEX_TERMINATERDATEFLEX = "terminaterdateflex";
    private static final String FLEX_TERMINATIONIDEA = "terminationideaflex";
    /**
     * Page-cache keys for the person card and the tenure-history card; employeeFieldChange removes
     * both so the cards reload for the new employee.
     */
    public static final String CACHE_PERSONINFOCARD = "personinfocardcache";
    public static final String CACHE_PERSONINFORECORD = "personinforecordcache";
    private static final String DISMISS_POSITION = "dismissposition";
    /**
     * The full toolbar set that showBtn works against: any key missing from this array is never
     * hidden by showBtn, so a new toolbar button must be added here.
     */
    private static final String[] ALL_BTN_STR_ARR = {"bar_save", "bar_submit", "bar_unsubmit", "bar_terminate",
            "bar_del", "bar_viewflowchart"};

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // The caption is chosen here, before the form opens, so it can use the applytype custom
        // parameter and the stored bill's person. A new bill gets the default or quick-dismissal
        // caption; an existing bill gets the person's name appended.
        BillShowParameter billShowParameter = (BillShowParameter) e.getFormShowParameter();
        String isQuickDismiss = (String) billShowParameter.getCustomParam("applytype");
        OperationStatus status = billShowParameter.getStatus();
        String caption = ResManager.loadKDString("新增免职申请", "DismissBillEdit_0", "tdc-cadm-formplugin");
        if (status.equals(OperationStatus.ADDNEW)) {
            // 快速免职标题
            if (HRStringUtils.equals(isQuickDismiss, "1")) {
                caption = ResManager.loadKDString("新增快速免职", "DismissBillEdit_3", "tdc-cadm-formplugin");
            }
        } else {
            Object pkIdObj = billShowParameter.getPkId();
            // With no primary key the method returns without calling setCaption, so the form keeps
            // its metadata caption.
            if (null == pkIdObj) {
                return;
            }
            // The key may arrive as a String or a Long; any other type leaves pkId at 0L for the
            // lookup.
            Long pkId = 0L;
            if (pkIdObj instanceof String) {
                pkId = Long.parseLong(pkIdObj.toString());
            } else if (pkIdObj instanceof Long) {
                pkId = (Long) billShowParameter.getPkId();
            }
            // Only the person property is requested, since the caption needs nothing else.
            DynamicObject dismissBill = dismissBillApplicationService.getDismissBillById("person", pkId);
            DynamicObject person = dismissBill.getDynamicObject("person");
            // When the bill has no person, caption still holds the new-request text set above.
            if (null != person) {
                String personName = person.getString("name");
                if (HRStringUtils.equals(isQuickDismiss, "1")) {
                    caption = ResManager.loadKDString("快速免职-{0}", "DismissBillEdit_4", "tdc-cadm-formplugin", personName);
                } else {
                    caption = ResManager.loadKDString("免职申请-{0}", "DismissBillEdit_1", "tdc-cadm-formplugin", personName);
                }
            }
        }
        billShowParameter.setCaption(caption);
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Registering here is what makes beforeF7Select fire for appointtype and click fire for
        // the position vector icon.
        BasedataEdit appointType = this.getControl("appointtype");
        appointType.addBeforeF7SelectListener(this);
        Vector vector = this.getControl(D_POSITION_VECTOR);
        vector.addClickListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        // Limits the appointtype lookup list to one fixed group id; other F7 fields are not
        // filtered.
        if (propertyName.equals("appointtype")) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("group.id", "=", 1472620455524432896L));
        }
    }

    /**
     * @param e
     * @apiNote 设置页面状态，如果是单据见面点击快速免职，需要添加申请类型特殊标识字段
     * 1快速免职，字段填充结束再设置字段的有效性控制
     */
    @Override
    public void beforeBindData(EventObject e) {
        // Order matters: applytype and the initial statuses must be in the model before
        // afterBindData reads appointstatus and nominatestatus to set visibility.
        super.beforeBindData(e);
        //是否是快速免职的事件
        setIsQuickDismissBill();
        //设置新增页面的单据初始化状态
        setAddNewBillStatus();
        // 免职岗位
        TextEdit textEdit = this.getControl(DISMISS_POSITION);
        // The dismissal position text is made mandatory on every bind, not through field metadata.
        textEdit.setMustInput(true);
    }

    @Override
    public void afterBindData(EventObject e) {
        // Visibility runs before the button setup, and both run before the dirty flag is cleared
        // at the end.
        super.afterBindData(e);
        // 设置业务字段的可见
        setViewVisible();
        // 设置按钮可见
        setBtnVisible();
        // Fills the position display from the selected tenure according to apositiontype: the
        // position, job or standard post name. Any other type leaves the field unchanged.
        DynamicObject dTenure = (DynamicObject) getModel().getValue("dismisstenure");
        if(null != dTenure){
            String positionType = dTenure.getString("apositiontype");
            if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                this.getModel().setValue(DISMISS_POSITION, HRDyObjectPropUtil.getName(dTenure.getDynamicObject("position")));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                this.getModel().setValue(DISMISS_POSITION, HRDyObjectPropUtil.getName(dTenure.getDynamicObject("job")));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                this.getModel().setValue(DISMISS_POSITION, HRDyObjectPropUtil.getName(dTenure.getDynamicObject("standardpost")));
            }
        }

        // The setValue calls above and in setViewVisible mark the model as changed; resetting the
        // flag keeps a freshly opened bill from counting as edited.
        getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Each property check is a separate if, so exactly the branch whose name matches runs.
        String propertyName = e.getProperty().getName();
        DynamicObject dataEntity = getModel().getDataEntity();
        // 员工字段变化
        if (propertyName.equals("employee")) {
            employeeFieldChange(dataEntity);
        }
        // 开始日期变化，同步结束日期的控制
        if (propertyName.equals("appointstartdate")) {
            appointStartDateChange();
        }
        if (propertyName.equals("appointtype")) {
            setAppointTypeVisible();
        }
        // 选择任职信息后，带出部门和公司信息
        if ("dismisstenure".equals(propertyName)) {
            // 设置免职生效日期的控制和默认值
            DateEdit dateEdit = this.getControl("appointenddate");
            // Resetting the end-date control and its default through the shared service happens
            // before the null check, so clearing the tenure also resets it.
            nominateCommonFormService.setLeaveOrRemovalInfo(this.getView(), dateEdit, true);
            DynamicObject dismissTenureDynamic = (DynamicObject) this.getModel().getDataEntity().get("dismisstenure");
            // When the tenure is cleared, depemp and cmpemp keep their previous values.
            if (null != dismissTenureDynamic) {
                DynamicObject depemp = dismissTenureDynamic.getDynamicObject("depemp");
                DynamicObject cmpemp = dismissTenureDynamic.getDynamicObject("cmpemp");
                this.getModel().setValue("depemp", HRDyObjectPropUtil.getId(depemp));
                this.getModel().setValue("cmpemp", HRDyObjectPropUtil.getId(cmpemp));
            }
        }

        // A value typed into the position field is replaced by the name derived from the selected
        // tenure, so the field always reflects the tenure.
        if (DISMISS_POSITION.equals(propertyName)) {
            DynamicObject dynamicObject = this.getModel().getDataEntity().getDynamicObject("dismisstenure");
            this.getModel().setValue(DISMISS_POSITION, nominateCommonFormService.getTenurePositionName(dynamicObject));

        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        // Only the position vector icon is handled. It opens the tenure picker, whose result comes
        // back in closedCallBack under an action id equal to this vector key.
        if (D_POSITION_VECTOR.equals(source.getKey())) {
            nominateCommonFormService.openEffectTenureWindowAfterClick(this.getView(), source.getKey(), this);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof FormOperate) {
            FormOperate operate = (FormOperate) source;
            String operateKey = operate.getOperateKey();
            // 保存操作，检验新增的权限
            if (operateKey.equals("save")) {
                // The add permission is checked only when saving a new bill; saving an existing
                // bill skips it.
                OperationStatus status = this.getView().getFormShowParameter().getStatus();
                if (status.equals(OperationStatus.ADDNEW) && !checkSavePermission()) {
                    String formId = getView().getFormShowParameter().getFormId();
                    // The form's caption from its metadata is put into the error text so the user
                    // sees which form lacks permission.
                    LocaleString formName = FormMetadataCache.getFormConfig(formId).getCaption();
                    String errorMsg = ResManager.loadKDString("无{0}新增权限，请联系管理员。", "DismissBillEdit_2", "tdc-cadm-formplugin", formName);
                    getView().showErrorNotification(errorMsg);
                    // Cancelling stops the save, so neither the operation nor the refresh in
                    // afterDoOperation runs.
                    args.setCancel(true);
                }
            }
            // 撤回
            if (operateKey.equals("unsubmit")) {
                // The shared validators receive the event args and this plugin, so they can cancel
                // the operation or ask for confirmation, which then arrives in confirmCallBack.
                unSubmitFormService.callSingleBillValidatorBeforeDoOp(args, this);
            }
            // 终止操作
            if (operateKey.equals("terminate")) {
                terminateFormService.callSingleBillTerminateValidatorBeforeDoOp(args, this);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 刷新页面
        refreshAfterOp(afterDoOperationEventArgs);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only a Yes answer on the unsubmit callback continues the withdrawal; No, or any other
        // callback id, does nothing here.
        if (callBackId.equals("unsubmit")
                && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            // 撤回确定后调用
            unSubmitFormService.doOperationConfirmCallBack(this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        // A child window closed without returning data is ignored for both the termination and
        // tenure-picker actions.
        if (returnData == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("cadm_termination")) {
            // Termination dialog results go to the terminate service; tenure picks from the vector
            // click are applied to the view by the shared service.
            terminateFormService.doTerminateAllCloseCallBack(returnData, this);
        } else if (D_POSITION_VECTOR.equals(actionId)) {
            nominateCommonFormService.effectTenureAfterSelectClose(this.getView(), closedCallBackEvent);
        }
    }

    /**
     * @param e
     * @apiNote 关闭之前，清空设置字段的已修改标识 唯一标识
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Runs after the base handler and hands setPropertyNotDataChanged the list of
        // programmatically filled fields.
        setPropertyNotShowChangeNotify();
    }

    /**
     * @param dataEntity
     * @apiNote 员工字段值变化
     */
    private void employeeFieldChange(DynamicObject dataEntity) {
        // dposition is cleared on every employee change, including when the employee is removed.
        this.getModel().setValue("dposition", null);
        DynamicObject employee = dataEntity.getDynamicObject("employee");
        // With no employee, the history fields keep their old values, but the caches are still
        // cleared and the panels are recomputed below.
        if (employee != null) {
            // 查询并设置主职任职经历信息
            DynamicObject person = employee.getDynamicObject("person");
            long personId = HRDyObjectPropUtil.getId(person);
            long employeeId = HRDyObjectPropUtil.getId(employee);
            // 查询主任职信息，查询任职经历，获取员工实时主任职信息
            Map<String, Object> primaryEmpposorgrel = ExternalDataService.queryPrimaryEmpposorgrelUnlimited(employeeId);
            long depempId = primaryEmpposorgrel.get("depemp_id") == null ? 0L : (Long) primaryEmpposorgrel.get("depemp_id");
            long companyId = primaryEmpposorgrel.get("company_id") == null ? 0L : (Long) primaryEmpposorgrel.get("company_id");
            long adminorgId = primaryEmpposorgrel.get("adminorg_id") == null ? 0L : (Long) primaryEmpposorgrel.get("adminorg_id");
            long positionId = primaryEmpposorgrel.get("position_id") == null ? 0L : (Long) primaryEmpposorgrel.get("position_id");
            long jobId = primaryEmpposorgrel.get("job_id") == null ? 0L : (Long) primaryEmpposorgrel.get("job_id");
            long standardPositionId = primaryEmpposorgrel.get("stdposition_id") == null ? 0L : (Long) primaryEmpposorgrel.get("stdposition_id");
            // 设置信息
            this.getModel().setValue("person", (0L == personId ? null : personId));
            this.getModel().setValue("depemp", (0L == depempId ? null : depempId));
            this.getModel().setValue("bcompanyhis", (0L == companyId ? null : companyId));
            this.getModel().setValue("badminorghis", (0L == adminorgId ? null : adminorgId));
            this.getModel().setValue("bpositionhis", (0L == positionId ? null : positionId));
            this.getModel().setValue("bjobhis", (0L == jobId ? null : jobId));
            this.getModel().setValue("bstandardpositionhis", (0L == standardPositionId ? null : standardPositionId));
            // 清空界面上员工=表体一些字段
            this.getModel().setValue("dismisstenure", null);
            this.getModel().setValue("appointenddate", null);
        }
        // 清空人员信息卡片
        getPageCache().remove(CACHE_PERSONINFOCARD);
        // 清空任职经历卡片
        getPageCache().remove(CACHE_PERSONINFORECORD);
        // 设置页面有些字段隐藏 任职生效日期和和人员信息卡片，重新判断隐藏还是显示
        setViewVisible();
    }

    /**
     * @APiNote 同步免职生效日期相关控制
     */
    private void appointStartDateChange() {
        Date startDate = (Date) this.getModel().getValue("appointstartdate");
        DateEdit endDateEdit = this.getControl("appointenddate");
        // The minimum date is updated even when the start date is null, which removes the lower
        // bound.
        endDateEdit.setMinDate(startDate);
        Date endDate = (Date) getModel().getValue("appointenddate");
        if (endDate == null) {
            return;
        }
        if (startDate == null) {
            return;
        }
        // The end date is cleared only when it is strictly earlier. For example, a start on the
        // 10th and an end on the 5th clears the end, while equal dates keep it.
        if (endDate.before(startDate)) {
            this.getModel().setValue("appointenddate", null);
        }
    }

    /**
     * @apiNote 是否显示任职类别
     */
    private void setAppointTypeVisible() {
        // Hides the label when no type is selected and shows it again once a type is selected.
        DynamicObject appointType = getModel().getDataEntity().getDynamicObject("appointtype");
        if (appointType == null) {
            // 不存在就隐藏
            this.getView().setVisible(Boolean.FALSE, LBL_APPOINTTYPENAME);
        } else {
            this.getView().setVisible(Boolean.TRUE, LBL_APPOINTTYPENAME);
        }
    }

    /**
     * @return
     * 检验保存的权限
     */
    private boolean checkSavePermission() {
        // applytype "1" (quick dismissal) checks one permission item and any other value checks
        // the normal one. Both checks run for the current user in the cadm app on this form.
        String quickDismiss = getModel().getDataEntity().getString("applytype");
        String permItemId;
        if (HRStringUtils.equals(quickDismiss, "1")) {
            permItemId = "2KZS2EJDYE9=";
        } else {
            permItemId = "2KZS13/GDPV4";
        }
        String formId = getView().getFormShowParameter().getFormId();
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "cadm", formId, permItemId);
    }

    /**
     * @param eventArgs
     * @apiNote 操作后刷新页面
     */
    private void refreshAfterOp(AfterDoOperationEventArgs eventArgs) {
        String operateKey = eventArgs.getOperateKey();
        // Only these four operations refresh, and only when they succeed; a failed save keeps the
        // user's unsaved input on screen.
        List<String> needRefreshOp = new ArrayList<>(10);
        needRefreshOp.add("save");
        needRefreshOp.add("submit");
        needRefreshOp.add("unsubmit");
        needRefreshOp.add("terminate");
        if (needRefreshOp.contains(operateKey) && eventArgs.getOperationResult().isSuccess()) {
            getView().invokeOperation("refresh");
        }
    }

    /**
     * @apiNote 清空设置字段的已修改标识 唯一标识
     */
    private void setPropertyNotShowChangeNotify() {
        // These are fields the plugin fills itself, such as history values, copied card values and
        // status labels, so changes to them are not treated as user edits.
        List<String> propertyNameList = new ArrayList<>(10);
        // 清空基础信息字段
        propertyNameList.add("applytype");
        propertyNameList.add("bcompanyhis");
        propertyNameList.add("badminorghis");
        propertyNameList.add("bpositionhis");
        propertyNameList.add("bjobhis");
        propertyNameList.add("depemp");
        propertyNameList.add("person");
        propertyNameList.add("cmpemp");
        propertyNameList.add("dadminorg");
        propertyNameList.add("dcompany");
        propertyNameList.add("appointstartdate");
        // 清空单据基础信息
        propertyNameList.add("appointstatus");
        propertyNameList.add("applykind");
        propertyNameList.add("billno");
        // 清空卡片的value
        propertyNameList.add("billnocopy");
        propertyNameList.add("orgcopy");
        propertyNameList.add("creatorcopy");
        propertyNameList.add("createtimecopy");
        propertyNameList.add("createtimecopy");
        propertyNameList.add("createtimecopy");
        propertyNameList.add("createtimecopy");
        // 状态按钮字段
        propertyNameList.add("underway");
        propertyNameList.add("completed");
        propertyNameList.add("invalid");
        cadmFormService.setPropertyNotDataChanged(this.getModel(), propertyNameList.toArray(new String[0]));
    }

    /**
     * @apiNote 单据是否是快速免职
     * 0普通，1快速
     */
    private void setIsQuickDismissBill() {
        // Only new bills take applytype from the open parameter. Any value other than "1",
        // including a missing parameter, stores "0". Existing bills keep their stored applytype,
        // and their label is set in setViewVisible.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        String isQuickDismiss = (String) getView().getFormShowParameter().getCustomParam("applytype");
        if (status.equals(OperationStatus.ADDNEW)) {
            // 普通：0快速：1
            if (HRStringUtils.equals(isQuickDismiss, "1")) {
                this.getModel().setValue("applytype", "1");
                this.getView().setVisible(Boolean.TRUE, LBL_QUICKDISMISS);
            } else {
                this.getModel().setValue("applytype", "0");
                this.getView().setVisible(Boolean.FALSE, LBL_QUICKDISMISS);
            }
        }
    }

    /**
     * @apiNote 设置新增页面的单据初始化状态
     */
    private void setAddNewBillStatus() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // These initial values are what setViewVisible matches to show the edit panels for a new
        // bill: the waiting-to-appoint appointstatus together with the ADDNEW status.
        if (status.equals(OperationStatus.ADDNEW)) {
            // 设置初始化状态
            this.getModel().setValue("nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal());
            this.getModel().setValue("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            this.getModel().setValue("applykind", ApplyKindEnum.DISMISS.getNumber());
        }
    }

    /**
     * @apiNote 设置控制新增、修改、提交、撤回、终止、删除、流程图查看 按钮的控制
     */
    private void setBtnVisible() {
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // A new bill shows only save and submit; the status checks below are skipped.
        if (status.equals(OperationStatus.ADDNEW)) {
            showBtn(BTN_SAVE, BTN_SUBMIT);
            return;
        }
        String appointStatus = getModel().getDataEntity().getString("appointstatus");
        String applyStatus = getModel().getDataEntity().getString("nominatestatus");
        // 待任命且待提请
        if (appointStatus.equals(AppointStatusEnum.WAIT_APPOINT.getVal())
                && applyStatus.equals(NominateStatusEnum.WAIT_NOMINATE.getVal())) {
            showBtn(BTN_SAVE, BTN_SUBMIT, BTN_DEL);
        }
        // 待任命且待重新提请
        if (appointStatus.equals(AppointStatusEnum.WAIT_APPOINT.getVal())
                && applyStatus.equals(NominateStatusEnum.RESUBMIT_NOMINATE.getVal())) {
            showBtn(BTN_SAVE, BTN_SUBMIT, BTN_TERMINATE, BTN_VIEWFLOWCHART);
        }
        // 任命中，进行中状态
        if (appointStatus.equals(AppointStatusEnum.ING_APPOINT.getVal())) {
            showBtn(BTN_UNSUBMIT, BTN_TERMINATE, BTN_VIEWFLOWCHART);
        }
        // 任命成功，任命终止
        if (appointStatus.equals(AppointStatusEnum.SUCCESS_APPOINT.getVal())
                || appointStatus.equals(AppointStatusEnum.TERMINATE_APPOINT.getVal())) {
            showBtn(BTN_VIEWFLOWCHART);
        }
        //查看状态，隐藏保存按钮
        if (status.equals(OperationStatus.VIEW)) {
            this.getView().setVisible(Boolean.FALSE, BTN_SAVE);
        }
    }

    /**
     * @param btnKey
     * @apiNote 显示按钮，隐藏其余按钮
     */
    private void showBtn(String... btnKey) {
        // For example, showBtn(bar_save, bar_submit) shows those two and hides unsubmit,
        // terminate, del and viewflowchart.
        List<String> showBtnList = new ArrayList<>(Arrays.asList(btnKey));
        getView().setVisible(Boolean.TRUE, btnKey);
        List<String> allBtn = new ArrayList<>(Arrays.asList(ALL_BTN_STR_ARR));
        allBtn.removeAll(showBtnList);
        getView().setVisible(Boolean.FALSE, allBtn.toArray(new String[0]));
    }

    /**
     * @apiNote 设置flex的visible
     * 员工字段为空-flexeditinfo、flexbillblank显示
     * 员工字段值不为空
     * -status-appointStatus
     * 1新增状态 ADDNEW-完善免职信息
     * 1编辑状态EDIT-待免职 flexeditinfo/personinfocardedit
     * 2查看状态VIEW-免职中 headflexview
     * 2查看状态VIEW-免职成功 headflexview
     * 2查看状态VIEW-免职终止 headflexview
     */
    private void setViewVisible() {
        // The termination date and opinion panels start hidden and reappear only for a terminated
        // bill at the end of this method.
        getView().setVisible(Boolean.FALSE, FLEX_TERMINATERDATEFLEX, FLEX_TERMINATIONIDEA);
        DynamicObject dataEntity = getModel().getDataEntity();
        DynamicObject employee = dataEntity.getDynamicObject("employee");
        // Without an employee, only the edit area and the blank placeholder show, and the card and
        // header panels stay hidden.
        if (employee == null) {
            getView().setVisible(Boolean.TRUE, FLEX_EDITINFO, FLEX_BILLBLANK);
            getView().setVisible(Boolean.FALSE, FLEX_PERSONINFOCARDEDIT, FLEX_HEADFLEXVIEW, FLEX_DISMISSINFO);
            return;
        }
        String appointStatus = dataEntity.getString("appointstatus");
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        // The edit layout applies to new or edited bills still waiting for appointment. It embeds
        // the editable card, re-applies the end-date bound and shows the tenure picker icon.
        if ((status.equals(OperationStatus.EDIT) || status.equals(OperationStatus.ADDNEW))
                && appointStatus.equals(AppointStatusEnum.WAIT_APPOINT.getVal())) {
            getView().setVisible(Boolean.TRUE, FLEX_EDITINFO, FLEX_PERSONINFOCARDEDIT, FLEX_DISMISSINFO);
            getView().setVisible(Boolean.FALSE, FLEX_HEADFLEXVIEW, FLEX_BILLBLANK);
            showPerInfoCardFlex(dataEntity, FLEX_PERSONINFOCARDEDIT);
            appointStartDateChange();
            getView().setVisible(true, D_POSITION_VECTOR);
        }
        // The two blocks are not exclusive by status alone. A bill opened in VIEW mode while still
        // waiting skips the edit block and gets the read-only layout. A bill in EDIT mode with a
        // status outside both sets matches neither block, so its panels keep their previous
        // visibility.
        Set<String> viewStatusValue = Sets.newHashSet(AppointStatusEnum.ING_APPOINT.getVal(),
                AppointStatusEnum.SUCCESS_APPOINT.getVal(), AppointStatusEnum.TERMINATE_APPOINT.getVal());
        if (status.equals(OperationStatus.VIEW) || viewStatusValue.contains(appointStatus)) {
            getView().setVisible(Boolean.TRUE, FLEX_HEADFLEXVIEW, FLEX_DISMISSINFO);
            getView().setVisible(Boolean.FALSE, FLEX_EDITINFO, FLEX_BILLBLANK);
            // 单据信息的value
            getModel().setValue("billnocopy", dataEntity.getString("billno"));
            getModel().setValue("orgcopy", HRDyObjectPropUtil.getName(dataEntity.getDynamicObject("org")));
            String creatorName = HRDyObjectPropUtil.getName(dataEntity.getDynamicObject("creator"));
            String creatorNumber = HRDyObjectPropUtil.getString(dataEntity.getDynamicObject("creator"), "number");
            getModel().setValue("creatorcopy", creatorName + " " + creatorNumber);
            getModel().setValue("createtimecopy", dataEntity.getDate("createtime"));
            showPerInfoCardFlex(dataEntity, FLEX_PERSONINFOCARDVIEW);
            // 免职中flex
            appointStatusBtnControl();
            String isQuickDismiss = dataEntity.getString("applytype");
            if (HRStringUtils.equals(isQuickDismiss, "1")) {
                this.getView().setVisible(Boolean.TRUE, LBL_QUICKDISMISS);
            } else {
                this.getView().setVisible(Boolean.FALSE, LBL_QUICKDISMISS);
            }
            if (appointStatus.equals(AppointStatusEnum.TERMINATE_APPOINT.getVal())) {
                this.getView().setVisible(Boolean.TRUE, FLEX_TERMINATERDATEFLEX, FLEX_TERMINATIONIDEA);
            }
            setAppointTypeVisible();
            // Hidden in the read-only layout so the tenure cannot be reselected.
            getView().setVisible(false, D_POSITION_VECTOR);
        }
    }

    /**
     * @apiNote 状态按钮的控制
     */
    private void appointStatusBtnControl() {
        // All three status labels are hidden first, and then only the one matching the status type
        // of appointstatus is shown.
        getView().setVisible(Boolean.FALSE, "underway",
                "completed", "invalid");
        String appointStatus = getModel().getDataEntity().getString("appointstatus");
        // An empty appointstatus leaves all three labels hidden and their text unchanged.
        if (HRStringUtils.isNotEmpty(appointStatus)) {
            AppointStatusEnum appointStatusEnum = AppointStatusEnum.getEnumByVal(appointStatus);
            String statusType = appointStatusEnum.getStatusType().name();
            String statusName = appointStatusEnum.getName();
            if (StatusTypeEnum.INVALID.name().equals(statusType)) {
                getView().setVisible(Boolean.TRUE, "invalid");
            }
            if (StatusTypeEnum.UNDERWAY.name().equals(statusType)) {
                getView().setVisible(Boolean.TRUE, "underway");
            }
            if (StatusTypeEnum.COMPLETED.name().equals(statusType)) {
                getView().setVisible(Boolean.TRUE, "completed");
            }
            // All three labels get the same status name, so whichever one is visible shows it.
            getModel().setValue("underway", statusName);
            getModel().setValue("completed", statusName);
            getModel().setValue("invalid", statusName);
        }
    }

    /**
     * @param dataEntity
     * @param targetKey
     * @apiNote 人员信息卡片flex
     */
    private void showPerInfoCardFlex(DynamicObject dataEntity, String targetKey) {
        // Embeds the cadm_appointbaseinfo form read-only inside the container named by targetKey,
        // which is the edit or the view card area. The depemp, person and employee ids are passed
        // as string parameters read through dotted property paths.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("cadm_appointbaseinfo");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("depEmpId", dataEntity.getString("depemp.id"));
        showParameter.setCustomParam("personId", dataEntity.getString("person.id"));
        showParameter.setCustomParam("employee", dataEntity.getString("employee.id"));
        showParameter.getOpenStyle().setTargetKey(targetKey);
        this.getView().showForm(showParameter);
    }

}
