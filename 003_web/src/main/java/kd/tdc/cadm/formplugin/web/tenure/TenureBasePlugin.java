/*
 * Backs a tenure detail form built from a strip of label buttons, each of which shows either an
 * embedded child form in a shared container or one of three local panels for tenure, process
 * period and supervision. afterBindData loads the tenure record once and puts its ids and a base64
 * snapshot of it into the page cache; the other methods read those keys back, so it must run
 * before any label click or operation. Edit, save and cancel operations on the tenure-management
 * date and the assessment fields toggle which fields and buttons are enabled. Saving writes
 * through the tenure service and refreshes the snapshot. Cancelling compares the form against the
 * snapshot and asks for confirmation when something changed.
 */
package kd.tdc.cadm.formplugin.web.tenure;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.control.HRFlexPanelAp;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;

/**
 * 任期管理界面插件
 */
public class TenureBasePlugin extends HRBaseDataCommonEdit {

    /**
     * Logger used by flexHandlerTenure to report a failure to parse its far-future boundary date.
     */
    private static final Log LOG = LogFactory.getLog(TenureBasePlugin.class);

    /**
     * 删除监督分录确认标识
     */
    private static final String BEFORE_DELETE_ENTRY = "before_delete_entry";

    /**
     * 点击取消操作，任期管理标识
     */
    private static final String TENURE_MANAGE_CANCEL = "tenure_manage_cancel";

    /**
     * 点击取消操作，考核参数标识
     */
    private static final String TENURE_ASSESS_CANCEL = "tenure_assess_cancel";

    /**
     * 监督信息分录
     */
    private static final String SUPERVISORY_ENTRY_ENTITY = "supervisoryentryentity";

    /**
     * 通用页面所在的面板
     */
    private static final String GENERAL_FLEX = "generalflex";

    /**
     * 修改功能点权限项
     */
    private static final String MODIFY_LIMIT_ID = "4715a0df000000ac";

    /**
     * 临时附件缓存前缀
     */
    private static final String TAMP_ATT_CACHE = "TampAttCache";

    /**
     * Services are looked up once when the class loads and shared by every instance of this
     * plugin.
     */
    private static final TenureApplicationService tenureApplicationService = ServiceFactory.getService(TenureApplicationService.class);

    private static final ExpedBillApplicationService expedBillApplicationService = ServiceFactory.getService(ExpedBillApplicationService.class);
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);

    /**
     * Field key on the nominate bill returned by queryNominateBillAppointDateByPKId;
     * flexHandlerProPeriod copies it into planstartdate.
     */
    private static final String APPOINT_DATE = "appointdate";
    private static final String PRE_POSITIVE_DATE = "prepositivedate";
    /**
     * Entry key used twice: read from the re-queried tenure record to fill positivedate, and
     * sorted in the model for display.
     */
    private static final String POSITIVE_ENTRY_ENTITY = "positiveentryentity";
    private static final String NO_DATE_CARD_ENTRY = "nodatecardentry";
    /**
     * Container whose child items are rebuilt in showExpedRecord, one "examhisflexpanelItem<n>"
     * panel per assessment bill.
     */
    private static final String EXAM_HIS_FLEX_PANEL = "examhisflexpanel";
    /**
     * Keys of every label button; each also names a "<key>labelflex" panel styled by setColor and
     * a "<key>flex" panel hidden by hiddenAllFlex.
     */
    private static final List<String> LABEL_LIST = Arrays.asList("personalinfo", "properiod", "performancebill", "supvinfo"
            , "outreprecordlist", "avoidinfomation", "tenure", "appointinfo"
            , "empposorgrel", "pereduexp", "memberlabel", "empproexp", "emptrainfile", "perrprecord");
    /**
     * Subset of LABEL_LIST whose content opens as an embedded form in generalflex; the three
     * labels not listed (properiod, supvinfo, tenure) use their own local panels instead.
     */
    private static final List<String> LABEL_LIST_4_PAGE_TDCS = Arrays.asList("personalinfo", "appointinfo"
            , "performancebill", "empposorgrel", "pereduexp", "memberlabel", "empproexp", "emptrainfile"
            , "perrprecord", "avoidinfomation", "outreprecordlist");

    /**
     * Reads the primary key from the show parameter and queries only the listed fields. A missing
     * employee, person or transfer reference is cached as "0". Later handlers call Long.parseLong
     * on these cached strings, so every key is written here before any other handler runs.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        setColor("personalinfo", "personalinfo");

        FormShowParameter formShowParameter = getView().getFormShowParameter();

        // The show parameter is cast to BaseShowParameter, so the form has to be opened with a
        // primary key set.
        Long pkId = Long.parseLong(((BaseShowParameter) formShowParameter).getPkId().toString());
        String selectField = "employee,person,appoint_id,extenuredate,tenurestatus,realstartdate,assessdate," +
                "assessresult,assesscontent,planstartdate,planenddate,realenddate,depemp";
        // The fields selected here are the ones that later cancel and compare logic reads back
        // from the cached snapshot (extenuredate, assessdate, assessresult, assesscontent,
        // tenurestatus and the plan and real dates).
        DynamicObject tenureDO = tenureApplicationService.queryTenureOneById(selectField, pkId);
        Long employeeId = tenureDO.getDynamicObject("employee") == null ? 0L : tenureDO.getDynamicObject("employee").getLong("id");
        Long personId = tenureDO.getDynamicObject("person") == null ? 0L : tenureDO.getDynamicObject("person").getLong("id");
        Long depEmpId = tenureDO.getDynamicObject("depemp") == null ? 0L : tenureDO.getDynamicObject("depemp").getLong("id");
        long appointId = tenureDO.getLong("appoint_id");
        // 缓存
        getPageCache().put("pkId", pkId.toString());
        getPageCache().put("employeeId", employeeId.toString());
        getPageCache().put("personId", personId.toString());
        // 缓存异动id
        getPageCache().put("depempId", depEmpId.toString());
        // 缓存任免id
        getPageCache().put("appointId", Long.toString(appointId));
        // 设置参数用于切换标签判断任期是否离任 0：未离任 1：已离任
        if (!HRObjectUtils.isEmpty(tenureDO) && TenureStatusEnum.LEAVE.getNumber().equals(tenureDO.getString("tenurestatus"))) {
            // Stored as the string "1" or "0" because the page cache holds only strings;
            // clickLabelShowPage passes it unchanged to the external-report list form.
            getPageCache().put("isTenureLeave", "1");
        } else {
            getPageCache().put("isTenureLeave", "0");
        }
        // Base64 snapshot of the loaded record. It is the baseline for checkExTenureDateIsChange
        // and getAssessFiledChangeDesc, and it is only updated after a successful save.
        getPageCache().put("tenureDO", SerializationUtils.serializeToBase64(tenureDO));
        // All label panels start hidden; personal info is the default label, highlighted by the
        // setColor call above and shown through generalflex below.
        hiddenAllFlex();
        // 头像显示
        FormShowParameter head = new FormShowParameter();
        // The avatar form is embedded in the "head" container in view mode and receives the tenure
        // id.
        head.getOpenStyle().setShowType(ShowType.InContainer);
        head.getOpenStyle().setTargetKey("head");
        head.setFormId("cadm_perbaseinfo");
        head.setStatus(OperationStatus.VIEW);
        head.setCustomParam("tenure", pkId);
        getView().showForm(head);

        // 个人基本信息
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // Personal info goes into the shared generalflex container, the same container that
        // clickLabelShowPage reuses for the other embedded labels.
        baseShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        baseShowParameter.getOpenStyle().setTargetKey(GENERAL_FLEX);
        baseShowParameter.setFormId("tdcs_personalinfo");
        baseShowParameter.setStatus(OperationStatus.VIEW);
        baseShowParameter.setCustomParam("employee", employeeId);
        baseShowParameter.setCustomParam("person", personId);
        baseShowParameter.setCustomParam("tenureId", pkId);
        //展示通用页面
        getView().setVisible(true, GENERAL_FLEX);
        // generalflex is made visible before showForm, because hiddenAllFlex has just hidden it.
        getView().showForm(baseShowParameter);
    }

    /**
     * Only clicks from the label buttons registered in registerListener are handled; any other
     * clickable control is ignored.
     */
    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        if (LABEL_LIST.contains(source.getKey())) {
            clickLabelChangeForeColor(source.getKey());
        }
    }

    /**
     * A non-null failed result stops all three handlers. A null result passes this check, but the
     * exam and supervisory branches then call isSuccess on it themselves.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // When this returns, the view keeps its current button and field state, so the edit mode
        // is not switched on failure.
        if (args.getOperationResult() != null && !args.getOperationResult().isSuccess()) {
            return;
        }
        //监督信息的操作
        opSupervisory(operateKey, args);
        //任期管理的操作
        opTenure(operateKey, args);
        // 任职考察
        opTenureExam(operateKey, args);
    }

    /**
     * Every key in LABEL_LIST is cast to Button, so each label on the form has to be a button
     * control for this to succeed.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        LABEL_LIST.forEach(label -> ((Button) getView().getControl(label)).addClickListener(this));
    }

    /**
     * 任职考察的操作
     */
    private void opTenureExam(String operateKey, AfterDoOperationEventArgs args) {
        // Entering edit mode: the assessment date is limited to the range from the real tenure
        // start through the day before the real end. For example, if realenddate is the 10th, the
        // last selectable day is the 9th. Without a real start, the lower bound is set to the
        // earliest representable instant.
        if ("updateexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            getView().setEnable(true, "assessdate", "assessresult", "assesscontent", "tenureattachment");
            getView().setVisible(true, "saveexam", "cancelexam");
            getView().setVisible(false, "updateexam");
            Date tenureRealStartTime = (Date) getModel().getValue("tenurerealstarttime");
            Date realEndDate = (Date) getModel().getValue("realenddate");
            DateEdit dateEdit = (DateEdit) this.getControl("assessdate");
            if (tenureRealStartTime != null) {
                dateEdit.setMinDate(tenureRealStartTime);
            } else {
                // Long.MIN_VALUE + 1 milliseconds is used as a lower bound that in practice leaves
                // the start unrestricted.
                dateEdit.setMinDate(new Date(Long.MIN_VALUE + 1));
            }
            if (realEndDate != null) {
                dateEdit.setMaxDate(HRDateTimeUtils.addDay(realEndDate, -1));
            }
        }
        if ("cancelexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // An empty description means that none of the three assessment fields differ from the
            // snapshot, so the form leaves edit mode without asking.
            String changeDesc = getAssessFiledChangeDesc();
            //如果有修改字段，弹窗
            if (!HRStringUtils.isEmpty(changeDesc)) {
                showTenureCancelConfirmForm(changeDesc, TENURE_ASSESS_CANCEL);
            } else {
                getView().setVisible(false, "saveexam");
                getView().setVisible(false, "cancelexam");
                getView().setVisible(true, "updateexam");
                getView().setEnable(false, "assessdate");
                getView().setEnable(false, "assessresult");
                getView().setEnable(false, "assesscontent");
                getView().setEnable(false, "tenureattachment");
                //删除所有暂存数据，并刷新附件控件
                deleteAllAttachmentFieldData();
                // The attachment control is refreshed so that files removed by
                // deleteAllAttachmentFieldData disappear from the view.
                getView().updateView("tenureattachment");
            }
        }
        if ("saveexam".equals(operateKey) && args.getOperationResult().isSuccess()) {
            getView().setEnable(false, "extenuredate");
            DynamicObject dynamicObject = getView().getModel().getDataEntity();
            dynamicObject.set("assessdate", getModel().getValue("assessdate"));
            dynamicObject.set("assessresult", getModel().getValue("assessresult"));
            dynamicObject.set("assesscontent", getModel().getValue("assesscontent"));
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", new Date());
            // The three assessment values plus modifier and modify time are copied onto the form's
            // data entity and saved as one record; the temporary attachments are persisted right
            // after.
            tenureApplicationService.saveOne(dynamicObject);
            //更新附件
            saveAttachment();
            getView().setEnable(false, "assessdate");
            getView().setEnable(false, "assessresult");
            getView().setEnable(false, "assesscontent");
            getView().setEnable(false, "tenureattachment");
            getView().setVisible(false, "saveexam");
            getView().setVisible(false, "cancelexam");
            getView().setVisible(true, "updateexam");
            //更新缓存原始值
            DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
            // The snapshot is updated to the saved values, so a later cancel compares against what
            // was just saved rather than what was first loaded.
            tenureDO.set("assessdate", getModel().getValue("assessdate"));
            tenureDO.set("assessresult", getModel().getValue("assessresult"));
            tenureDO.set("assesscontent", getModel().getValue("assesscontent"));
            getPageCache().put("tenureDO", SerializationUtils.serializeToBase64(tenureDO));
        }
    }

    /**
     * 监督信息的操作
     */
    private void opSupervisory(String operateKey, AfterDoOperationEventArgs args) {
        // Adding opens the supervision dialog modally; the "supervisory" close callback makes
        // closedCallBack re-sort and refresh the entry list afterwards.
        if ("addsupv".equals(operateKey) && args.getOperationResult().isSuccess()) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("cadm_supervisoryinfo");
            formShowParameter.setCustomParam("operation", "add");
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "supervisory"));
            getView().showForm(formShowParameter);
        }

        // Deletion does not happen here. It only asks for confirmation, and confirmCallBack
        // performs the delete when the answer is Yes.
        if ("deletesupv".equals(operateKey) && args.getOperationResult().isSuccess()) {
            getView().showConfirm(ResManager.loadKDString("确认要删除该监督信息吗？", "TenureBasePlugin_11", "tdc-cadm-formplugin"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener(BEFORE_DELETE_ENTRY, this));
        }
        // Editing sends the currently selected supervision row to the dialog as a
        // base64-serialized object, together with the employee id parsed from the page cache and
        // operation "edit".
        if ("modifysupe".equals(operateKey) && args.getOperationResult().isSuccess()) {
            BaseShowParameter formShowParameter = new BaseShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("cadm_supervisoryinfo");
            formShowParameter.setStatus(OperationStatus.ADDNEW);
            formShowParameter.setCustomParam("id", Long.parseLong(getPageCache().get("employeeId")));
            // Uses the entry's current row index; the row is read straight from the model's entry
            // collection at that index.
            int entryCurrentRowIndex = getModel().getEntryCurrentRowIndex(SUPERVISORY_ENTRY_ENTITY);
            DynamicObject dynamicObject = getModel().getEntryEntity(SUPERVISORY_ENTRY_ENTITY).get(entryCurrentRowIndex);
            String base64 = SerializationUtils.serializeToBase64(dynamicObject);
            formShowParameter.setCustomParam("entryDO", base64);
            formShowParameter.setCustomParam("operation", "edit");
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "supervisory"));
            getView().showForm(formShowParameter);
        }
    }

    /**
     * Handles three confirmation sources by callback id: supervision delete here, then
     * tenure-management and assessment cancel in the two helpers. Each helper checks its own id,
     * so calling both unconditionally has no effect on the other flows.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        if (BEFORE_DELETE_ENTRY.equals(callBackId) && MessageBoxResult.Yes.equals(evt.getResult())) {
            // The entry row is deleted first and then saved, before the list is re-sorted.
            // Reordering these steps would re-sort or save the list with the row still present.
            getView().invokeOperation("deleteentrysupe");
            getView().invokeOperation("saveentry");
            flexHandlerSupervisory();
            // Clears the modified flag left by the re-sort and delete, so they are not treated as
            // user edits.
            getModel().setDataChanged(false);
        }
        confirmCallBackTenureManager(evt);
        confirmCallBackTenureAssess(evt);

    }

    /**
     * Yes is mapped to the "exit directly" button in showTenureCancelConfirmForm and restores
     * extenuredate from the snapshot. Cancel is the "return to edit" button and keeps the field
     * editable with save and cancel shown.
     */
    private void confirmCallBackTenureManager(MessageBoxClosedEvent evt) {
        if (HRStringUtils.equals(evt.getCallBackId(), TENURE_MANAGE_CANCEL)
                && MessageBoxResult.Yes.equals(evt.getResult())) {
            DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
            getModel().setValue("extenuredate", tenureDO.getDate("extenuredate"));
            getView().setEnable(false, "extenuredate");
            getView().setVisible(false, "savemanage", "cancelmanage");
            getView().setVisible(true, "updatemanage");
        }
        if (HRStringUtils.equals(evt.getCallBackId(), TENURE_MANAGE_CANCEL)
                && MessageBoxResult.Cancel.equals(evt.getResult())) {
            getView().setEnable(true, "extenuredate");
            getView().setVisible(true, "savemanage", "cancelmanage");
            getView().setVisible(false, "updatemanage");
        }
    }

    /**
     * Same Yes and Cancel mapping as the tenure-management cancel, applied to the assessment
     * fields and attachment control.
     */
    private void confirmCallBackTenureAssess(MessageBoxClosedEvent evt) {
        if (HRStringUtils.equals(evt.getCallBackId(), TENURE_ASSESS_CANCEL)
                && MessageBoxResult.Yes.equals(evt.getResult())) {
            // Restores the three assessment fields from the snapshot. Unsaved attachments are
            // removed on this path.
            DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
            getModel().setValue("assessdate", tenureDO.getDate("assessdate"));
            getModel().setValue("assessresult", tenureDO.get("assessresult"));
            getModel().setValue("assesscontent", tenureDO.get("assesscontent"));
            getView().setEnable(false, "assessdate", "tenureattachment", "assessresult", "assesscontent");
            getView().setVisible(false, "saveexam", "cancelexam");
            getView().setVisible(true, "updateexam");
            //删除所有暂存数据，并刷新附件控件
            deleteAllAttachmentFieldData();
            getView().updateView("tenureattachment");
            getView().updateView("tenureexamflex");
        }
        // Returning to edit re-enables the fields but does not reapply the min and max date
        // limits; those set by updateexam stay on the control.
        if (HRStringUtils.equals(evt.getCallBackId(), TENURE_ASSESS_CANCEL)
                && MessageBoxResult.Cancel.equals(evt.getResult())) {
            getView().setEnable(true, "assessdate", "assessresult", "assesscontent", "tenureattachment");
            getView().setVisible(true, "saveexam", "cancelexam");
            getView().setVisible(false, "updateexam");
        }
    }

    /**
     * 任期管理的操作
     */
    private void opTenure(String operateKey, AfterDoOperationEventArgs args) {

        //点击任期管理的修改按钮
        if ("updatemanage".equals(operateKey)) {
            // Unlike the other branches, this one does not check the operation result itself, so
            // it relies on the failure check at the top of afterDoOperation.
            getView().setEnable(true, "extenuredate");
            getView().setVisible(true, "savemanage", "cancelmanage");
            getView().setVisible(false, "updatemanage");
            Date tenurePlanStartTime = (Date) getModel().getValue("tenureplanstarttime");
            DateEdit dateEdit = (DateEdit) this.getControl("extenuredate");
            if (tenurePlanStartTime != null) {
                dateEdit.setMinDate(tenurePlanStartTime);
            } else {
                // Without a planned start, the extended end date gets the same effectively
                // unbounded lower limit as the assessment date.
                dateEdit.setMinDate(new Date(Long.MIN_VALUE + 1));
            }
        }
        //点击任期管理的取消按钮
        if ("cancelmanage".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Only extenuredate is compared; a change produces a fixed description naming the
            // adjusted planned tenure end date.
            Date date = (Date) getModel().getValue("extenuredate");
            if (checkExTenureDateIsChange(date)) {
                String changeDesc = ResManager.loadKDString("单据头变动字段：调整任期计划结束日期",
                        "TenureBasePlugin_4", "tdc-cadm-formplugin");
                showTenureCancelConfirmForm(changeDesc, TENURE_MANAGE_CANCEL);
            } else {
                getView().setVisible(false, "savemanage", "cancelmanage");
                getView().setVisible(true, "updatemanage");
                getView().setEnable(false, "extenuredate");
            }
        }
        //点击任期管理的保存按钮
        if ("savemanage".equals(operateKey) && args.getOperationResult().isSuccess()) {
            // Save writes extenuredate with modifier and modify time through the service, then
            // refreshes the snapshot so a later cancel treats the saved date as the baseline.
            getView().setEnable(false, "extenuredate");
            DynamicObject dynamicObject = getView().getModel().getDataEntity();
            dynamicObject.set("extenuredate", getModel().getValue("extenuredate"));
            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
            dynamicObject.set("modifytime", new Date());
            tenureApplicationService.saveOne(dynamicObject);
            //更新缓存原始值
            DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
            tenureDO.set("extenuredate", getModel().getValue("extenuredate"));
            getPageCache().put("tenureDO", SerializationUtils.serializeToBase64(tenureDO));
            // Refreshes the tenure-management panel so it shows the saved value.
            getView().updateView("tenuremangeflex");
            getView().setVisible(false, "savemanage", "cancelmanage");
            getView().setVisible(true, "updatemanage");
        }
    }

    /**
     * 检查任期管理的结束日期是否发生变化
     */
    private boolean checkExTenureDateIsChange(Date date) {
        // Null-aware comparison with the snapshot: both null gives false; exactly one null gives
        // true; otherwise the dates are compared by compareTo, so the same instant counts as
        // unchanged even across different Date objects.
        DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
        Date oldDate = tenureDO.getDate("extenuredate");
        if (oldDate == null && date == null) {
            return false;
        } else if (oldDate == null && date != null || oldDate != null && date == null) {
            return true;
        } else {
            return oldDate.compareTo(date) != 0;
        }
    }

    /**
     * 获取考察字段变更后拼接的文案
     */
    private String getAssessFiledChangeDesc() {
        // Returns "" when nothing changed; otherwise the localized prefix followed by the changed
        // field names in the fixed order date, result, content. For example, if date and result
        // changed, the result is the prefix plus "考核日期，考核结果".
        String changeDesc = "";
        DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
        Date oldAssessDate = tenureDO.getDate("assessdate");
        String oldAssessResult = tenureDO.getString("assessresult");
        String oldAssessContent = tenureDO.getString("assesscontent");
        StringBuilder changeDescBuilder = new StringBuilder(ResManager.loadKDString("单据头变动字段："
                , "TenureBasePlugin_10", "tdc-cadm-formplugin"));
        Date assessDate = (Date) getModel().getValue("assessdate");
        Object assessResultObject = getModel().getValue("assessresult");
        // Empty model values become "" so the comparison below works on strings, while the old
        // values from getString are passed as read.
        String assessResult = HRObjectUtils.isEmpty(assessResultObject) ? "" : assessResultObject.toString();
        Object assessContentObject = getModel().getValue("assesscontent");
        String assessContent = HRObjectUtils.isEmpty(assessContentObject) ? "" : assessContentObject.toString();
        List<String> strList = new ArrayList<>();
        setTenureAssessDate(oldAssessDate, assessDate, strList);
        setTenureResult(oldAssessResult, assessResult, strList);
        setTenureContent(oldAssessContent, assessContent, strList);
        // The separator is a localized comma, and the joined text is passed through loadKDString
        // again as the message for key TenureBasePlugin_9.
        if (!CollectionUtils.isEmpty(strList)) {
            String sepStr = ResManager.loadKDString("，", "TenureBasePlugin_8", "tdc-cadm-formplugin");
            changeDesc = ResManager.loadKDString(changeDescBuilder.append(StringUtils.join(strList.toArray(), sepStr)).toString(), "TenureBasePlugin_9", "tdc-cadm-formplugin");
        }
        return changeDesc;
    }

    /**
     * Adds the content label when HRObjectUtils.equals reports the old and current text as
     * different.
     */
    private void setTenureContent(String oldAssessContent, String assessContent, List<String> strList) {
        if (!HRObjectUtils.equals(oldAssessContent, assessContent)) {
            strList.add(ResManager.loadKDString("考核内容", "TenureBasePlugin_7", "tdc-cadm-formplugin"));
        }
    }

    /**
     * Same rule as setTenureContent, for the assessment result.
     */
    private void setTenureResult(String oldAssessResult, String assessResult, List<String> strList) {
        if (!HRObjectUtils.equals(oldAssessResult, assessResult)) {
            strList.add(ResManager.loadKDString("考核结果", "TenureBasePlugin_6", "tdc-cadm-formplugin"));
        }
    }

    /**
     * A date counts as changed when exactly one side is null or both are set and compareTo is
     * non-zero. Both null adds nothing.
     */
    private void setTenureAssessDate(Date oldAssessDate, Date assessDate, List<String> strList) {
        if (oldAssessDate == null && assessDate != null) {
            strList.add(ResManager.loadKDString("考核日期", "TenureBasePlugin_5", "tdc-cadm-formplugin"));
            return;
        } else if (oldAssessDate != null && assessDate == null) {
            strList.add(ResManager.loadKDString("考核日期", "TenureBasePlugin_5", "tdc-cadm-formplugin"));
            return;
        } else if (oldAssessDate == null || assessDate == null) {
            return;
        }
        // By this point both dates are non-null, because the null combinations returned above.
        if (Objects.requireNonNull(oldAssessDate).compareTo(assessDate) != 0) {
            strList.add(ResManager.loadKDString("考核日期", "TenureBasePlugin_5", "tdc-cadm-formplugin"));
        }
    }


    /**
     * 弹窗
     */
    private void showTenureCancelConfirmForm(String changeDesc, String actionId) {
        // The custom button captions are keyed by MessageBoxResult values: Cancel shows "return to
        // edit" and Yes shows "exit directly". These match the Yes and Cancel branches in the two
        // confirm helpers.
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑"
                , "TenureBasePlugin_14", "tdc-cadm-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出"
                , "TenureBasePlugin_2", "tdc-cadm-formplugin"));
        // The %s receives the platform line separator, so the warning shows on two lines.
        String msg = String.format(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？%s若不保存，将丢失这些更改。"
                , "TenureBasePlugin_3", "tdc-cadm-formplugin"), System.lineSeparator());

        // actionId becomes the confirm callback id, which is how confirmCallBack sends the answer
        // to the tenure-management or assessment helper.
        this.getView().showConfirm(msg,
                changeDesc,
                MessageBoxOptions.OKCancel,
                ConfirmTypes.Save,
                new ConfirmCallBackListener(actionId, this),
                btnNameMaps);
    }

    /**
     * 保存任期考核暂存附件
     */
    private void saveAttachment() {
        // Temporary uploads are read from the page cache under the prefix plus this page's id;
        // nothing is saved when that entry is missing or empty.
        String attachStr = (String) getPageCache().getAll().get(TAMP_ATT_CACHE + getView().getPageId());
        if (HRStringUtils.isNotEmpty(attachStr)) {
            // The cached JSON maps attachment field keys to lists of file maps; only the
            // "tenureattachment" list is forwarded.
            Map<String, List<Map<String, Object>>> attachments = SerializationUtils.fromJsonString(attachStr, Map.class);
            List<Map<String, Object>> attachmentsList = attachments.get("tenureattachment");
            Map<String, Object> attachmentInfo = new HashMap<>();
            attachmentInfo.put("tenureattachment", attachmentsList);
            // The files are bound to the cadm_tenure record whose id was cached in afterBindData,
            // under the "cadm" app.
            AttachmentServiceHelper.saveTempAttachments("cadm_tenure"
                    , Long.parseLong(getPageCache().get("pkId")), "cadm", attachmentInfo);
            // The cache entry is cleared both in the map returned by getAll and through the
            // IPageCache service, so the same files are not saved again on a later save.
            getPageCache().getAll().put(TAMP_ATT_CACHE + getView().getPageId(), null);
            IPageCache cache = this.getView().getService(IPageCache.class);
            cache.remove(TAMP_ATT_CACHE + getView().getPageId());
        }
    }

    /**
     * @param label 标签key
     *              点击标签，切换页签颜色
     */
    private void clickLabelChangeForeColor(String label) {
        // Every label is restyled, not only the clicked one, so the previous highlight is removed
        // before the new page is shown.
        LABEL_LIST.forEach(allLabel -> setColor(label, allLabel));
        // 根据点击的标签，跳转到对应的flex面板
        clickLabelShowPage(label);
    }

    /**
     * The selected label gets fc themeColor, and its "<label>labelflex" gets bc #F2F6FF and a 1px
     * solid themeColor value under s.b.l. Every other label is reset to fc #000000, bc #fff and a
     * 0px s.b.l value. Each setting is a separate updateControlMetadata call.
     */
    private void setColor(String label, String allLabel) {
        HashMap<String, Object> itemMap = new HashMap<>();
        HashMap<String, Object> flexMap = new HashMap<>();
        HashMap<String, Object> leftBordMap = new HashMap<>();
        HashMap<String, Object> leftBordStyleMap = new HashMap<>();
        HashMap<String, Object> styleMap = new HashMap<>();
        // Called with the clicked key as label and each list entry as allLabel, so exactly one
        // entry matches and is highlighted.
        if (allLabel.equals(label)) {
            itemMap.put("fc", "themeColor");
            getView().updateControlMetadata(label, itemMap);
            flexMap.put("bc", "#F2F6FF");
            getView().updateControlMetadata(label + "labelflex", flexMap);
            leftBordMap.put("l", "1px_solid_themeColor");
            leftBordStyleMap.put("b", leftBordMap);
            styleMap.put("s", leftBordStyleMap);
            getView().updateControlMetadata(label + "labelflex", styleMap);
        } else {
            itemMap.put("fc", "#000000");
            getView().updateControlMetadata(allLabel, itemMap);
            flexMap.put("bc", "#fff");
            getView().updateControlMetadata(allLabel + "labelflex", flexMap);
            leftBordMap.put("l", "0px");
            leftBordStyleMap.put("b", leftBordMap);
            styleMap.put("s", leftBordStyleMap);
            getView().updateControlMetadata(allLabel + "labelflex", styleMap);
        }
    }

    /**
     * Embedded labels open a child form in generalflex; the status is EDIT only if the current
     * user holds the MODIFY_LIMIT_ID permission item on cadm_tenure in "cadm", and VIEW otherwise.
     */
    private void clickLabelShowPage(String label) {
        if (LABEL_LIST_4_PAGE_TDCS.contains(label)) {
            // hiddenAllFlex runs only on this branch. The local-panel branch below relies on each
            // handler hiding the other two panels.
            hiddenAllFlex();
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "cadm", "cadm_tenure", MODIFY_LIMIT_ID);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
            formShowParameter.getOpenStyle().setTargetKey(GENERAL_FLEX);
            formShowParameter.setStatus(hasPerm ? OperationStatus.EDIT : OperationStatus.VIEW);
            formShowParameter.setCustomParam("person", Long.parseLong(getPageCache().get("personId")));
            formShowParameter.setCustomParam("employee", Long.parseLong(getPageCache().get("employeeId")));
            // Form ids come from the label: "outreprecordlist" uses tdcs_outreprecordlist with the
            // leave flag, "appointinfo" uses cadm_appointinfo, and the rest use "tdcs_" plus the
            // key (for example "pereduexp" opens tdcs_pereduexp).
            if ("outreprecordlist".equals(label)) {
                formShowParameter.setFormId("tdcs_outreprecordlist");
                formShowParameter.setCustomParam("isTenureLeave", getPageCache().get("isTenureLeave"));
            } else if ("appointinfo".equals(label)) {
                formShowParameter.setFormId("cadm_" + label);
                formShowParameter.setCustomParam("tenure", Long.parseLong(getPageCache().get("pkId")));
                // The host view is switched to VIEW, while the embedded form itself may still be
                // in EDIT depending on the permission check.
                getView().setStatus(OperationStatus.VIEW);
            } else {
                formShowParameter.setFormId("tdcs_" + label);
                formShowParameter.setCustomParam("tenure", Long.parseLong(getPageCache().get("pkId")));
                getView().setStatus(OperationStatus.VIEW);
            }
            getView().showForm(formShowParameter);
            //展示通用页面
            getView().setVisible(true, GENERAL_FLEX);
        } else {
            // Only properiod, supvinfo and tenure reach this branch from a click, because every
            // other LABEL_LIST key is in LABEL_LIST_4_PAGE_TDCS.
            if ("tenure".equals(label)) {
                flexHandlerTenure();
            }
            if ("properiod".equals(label)) {
                flexHandlerProPeriod();
            }
            if ("supvinfo".equals(label)) {
                flexHandlerSupervisory();
            }
            getView().setVisible(false, GENERAL_FLEX);
            // The panel key is the label plus "flex", for example "tenure" shows "tenureflex".
            getView().setVisible(true, label + "flex");
        }
    }

    /**
     * Refreshes the supervision list whenever the supervision dialog closes, whatever it returns.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 监督信息新增、修改回调
        if ("supervisory".equals(closedCallBackEvent.getActionId())) {
            flexHandlerSupervisory();
        }
    }

    //隐藏所有面板
    private void hiddenAllFlex() {
        // Hides the "<label>flex" panel for every label and the shared container; callers show the
        // wanted panel afterwards.
        LABEL_LIST.forEach(label -> getView().setVisible(false, label + "flex"));
        getView().setVisible(false, GENERAL_FLEX);
    }

    //业务处理--监督信息
    private void flexHandlerSupervisory() {
        //隐藏所有不需要加载的flex
        getView().setVisible(Boolean.FALSE, "properiodflex", "tenureflex");
        // Sorts the model's supervision rows by record date, newest first, marks each row with
        // display flags, puts the sorted rows back and clears the modified flag.
        DynamicObjectCollection supervisoryEntryEntity = getModel().getDataEntity(true).getDynamicObjectCollection(SUPERVISORY_ENTRY_ENTITY);
        DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
        int isShowButton = 1;
        // For a tenure that has left office, the fixed-row area is hidden and every row gets
        // isshowbutton 0; otherwise every row gets 1.
        if (!HRObjectUtils.isEmpty(tenureDO) && TenureStatusEnum.LEAVE.getNumber().equals(tenureDO.getString("tenurestatus"))) {
            getView().setVisible(false, "cardentryfixrowap");
            isShowButton = 0;
        }
        // Comparator.reverseOrder puts the newest recorddate at the top.
        List<DynamicObject> dynamicObjects = supervisoryEntryEntity.stream()
                .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDate("recorddate"), Comparator.reverseOrder()))
                .collect(Collectors.toList());

        for (int i = 0; i < dynamicObjects.size(); i++) {
            // Row i of n gets n-1-i, so three rows get 2, 1 and 0 and only the last, oldest row
            // gets 0. A single row gets 1 instead of 0.
            dynamicObjects.get(i).set("isshowlinesuper", dynamicObjects.size() == 1 ? 1 : dynamicObjects.size() - 1 - i);
            dynamicObjects.get(i).set("isshowbutton", isShowButton);
        }
        // The rows are put back into the same collection in sorted order, so the entry keeps its
        // identity in the data entity.
        supervisoryEntryEntity.clear();
        supervisoryEntryEntity.addAll(dynamicObjects);
        getModel().getDataEntity(true).set(SUPERVISORY_ENTRY_ENTITY, supervisoryEntryEntity);
        getView().updateView(SUPERVISORY_ENTRY_ENTITY);
        // Resetting the flag keeps this display-only reorder from being treated as an unsaved
        // change.
        getModel().setDataChanged(false);
    }

    //业务处理--过程信息
    private void flexHandlerProPeriod() {
        //隐藏所有不需要加载的flex
        getView().setVisible(Boolean.FALSE, "supvinfoflex", "tenureflex");
        // Fills the process-period panel from three sources: planstartdate from the nominate bill,
        // realstartdate from the position relation found by transfer id, and the pre-positive date
        // and positive date from a fresh tenure query.
        getView().setStatus(OperationStatus.VIEW);
        // 任免通知书-任免日期
        DynamicObject appointBill = nominateApplicationService.queryNominateBillAppointDateByPKId(Long.parseLong(getPageCache().get("appointId")));
        if (!ObjectUtils.isEmpty(appointBill)) {
            getModel().setValue("planstartdate", appointBill.getDate(APPOINT_DATE));
        }
        // 任职信息-初提任时间、转正分录
        String selectField = "position.id,prepositivedate,positiveentryentity,positiveentryentity.operation";
        // Re-queried instead of using the cached snapshot, because the snapshot does not contain
        // the position and positive-entry fields.
        DynamicObject tenureDO = tenureApplicationService.queryTenureOneById(selectField, Long.parseLong(getPageCache().get("pkId")));
        // 异动-生效日期

        DynamicObject empPosOrgDO = ExternalDataService.getEmpPosOrgRelByDepEmpId(Long.parseLong(getPageCache().get("depempId")));
        if (!ObjectUtils.isEmpty(empPosOrgDO)) {
            getModel().setValue("realstartdate", empPosOrgDO.getDate("startdate"));
        }
        //初提任时间
        getModel().setValue(PRE_POSITIVE_DATE, tenureDO.getDate(PRE_POSITIVE_DATE));

        DynamicObjectCollection dynamicObjectCollection = tenureDO.getDynamicObjectCollection(POSITIVE_ENTRY_ENTITY);
        // Takes prepositivedateentry from the first row, in stored order, whose operation is "1"
        // or "0", and ignores later matches.
        if (!dynamicObjectCollection.isEmpty()) {
            for (DynamicObject dynamicObject : dynamicObjectCollection) {
                if ("1".equals(dynamicObject.getString("operation")) || "0".equals(dynamicObject.getString("operation"))) {
                    getModel().setValue("positivedate", dynamicObject.getDate("prepositivedateentry"));
                    break;
                }
            }
        }

        // 转正信息
        DynamicObjectCollection positiveEntryEntity = getModel().getDataEntity(true).getDynamicObjectCollection(POSITIVE_ENTRY_ENTITY);
        // Same newest-first sort and numbering as the supervision list, here keyed on
        // operationdate and written to isshowlinepositive.
        List<DynamicObject> dynamicObjects = positiveEntryEntity.stream()
                .sorted(Comparator.comparing(dynamicObject -> dynamicObject.getDate("operationdate"), Comparator.reverseOrder()))
                .collect(Collectors.toList());

        for (int i = 0; i < dynamicObjects.size(); i++) {
            dynamicObjects.get(i).set("isshowlinepositive", dynamicObjects.size() == 1 ? 1 : dynamicObjects.size() - 1 - i);
        }
        positiveEntryEntity.clear();
        positiveEntryEntity.addAll(dynamicObjects);
        getModel().getDataEntity(true).set(POSITIVE_ENTRY_ENTITY, positiveEntryEntity);
        getView().updateView(POSITIVE_ENTRY_ENTITY);
        getModel().setDataChanged(false);

        // A fresh, empty container definition is built on every visit, so earlier assessment cards
        // are replaced rather than appended to.
        FlexPanelAp relateLabelPanelAp = new HRFlexPanelAp.Builder(EXAM_HIS_FLEX_PANEL).setWrap(true).setGrow(0).setShrink(0).build();
        //系列考察带出逻辑
        showExpedRecord(relateLabelPanelAp);

    }

    /**
     * With no bills, the no-data card is shown and the container is emptied. Otherwise each bill
     * gets its own child panel, and a cadm_expedrecord form is opened in view mode into that panel
     * with the bill id as pkId.
     */
    private void showExpedRecord(FlexPanelAp relateLabelPanelAp) {
        //系列考察带出逻辑
        DynamicObject[] billList = expedBillApplicationService.queryExpedByTenure(Long.parseLong(getPageCache().get("pkId")));
        // A null result and an empty array are both treated as no records.
        if (billList == null || billList.length == 0) {
            getView().setVisible(true, NO_DATE_CARD_ENTRY);
            //更新面板
            getView().updateControlMetadata(EXAM_HIS_FLEX_PANEL, relateLabelPanelAp.createControl());
        } else {
            getView().setVisible(false, NO_DATE_CARD_ENTRY);
            int i = 0;
            for (DynamicObject dynamicObject : billList) {
                // Child panel keys are numbered from 0, so two bills give "examhisflexpanelItem0"
                // and "examhisflexpanelItem1".
                FlexPanelAp relateLabelPanelApItem = new HRFlexPanelAp.Builder(EXAM_HIS_FLEX_PANEL + "Item" + i)
                        .setWrap(true).setGrow(0).setShrink(0).setWidth("100%").setMarginBottom("5px").build();
                FormShowParameter billShowParameter = new FormShowParameter();
                billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
                billShowParameter.getOpenStyle().setTargetKey(relateLabelPanelApItem.getKey());
                billShowParameter.setStatus(OperationStatus.VIEW);
                //打开考察记录表单
                billShowParameter.setFormId("cadm_expedrecord");
                Map<String, Object> customMap = Maps.newHashMap();
                customMap.put("pkId", dynamicObject.getLong("id"));
                billShowParameter.setCustomParams(customMap);
                //展示表单
                getView().showForm(billShowParameter);

                relateLabelPanelAp.getItems().add(relateLabelPanelApItem);
                i++;
                // The container metadata is pushed again after each item is added, so the
                // container holds all the items so far.
                getView().updateControlMetadata(EXAM_HIS_FLEX_PANEL, relateLabelPanelAp.createControl());
            }
        }
    }

    //业务处理--任期信息
    private void flexHandlerTenure() {
        // Resets the tenure panel to read mode: save and cancel buttons are hidden, the update
        // buttons appear only when the tenure has not left office, and every editable field is
        // disabled.
        getView().setVisible(false, "savemanage");
        getView().setVisible(false, "cancelmanage");
        getView().setVisible(false, "saveexam");
        getView().setVisible(false, "cancelexam");
        //如果是离任则不能修改
        DynamicObject tenureDO = (DynamicObject) SerializationUtils.deSerializeFromBase64(getPageCache().get("tenureDO"));
        // Uses the cached snapshot's tenurestatus, the same leave check used in
        // flexHandlerSupervisory and afterBindData.
        if (!HRObjectUtils.isEmpty(tenureDO) && TenureStatusEnum.LEAVE.getNumber().equals(tenureDO.getString("tenurestatus"))) {
            getView().setVisible(false, "updateexam");
            getView().setVisible(false, "updatemanage");
        } else {
            getView().setVisible(true, "updateexam");
            getView().setVisible(true, "updatemanage");
        }

        //隐藏所有不需要加载的flex
        getView().setVisible(Boolean.FALSE, "properiodflex", "supvinfoflex");
        // The view is put into EDIT status even though all fields are disabled; editing is then
        // switched on per field by the update operations.
        getView().setStatus(OperationStatus.EDIT);
        getView().setEnable(false, "extenuredate");
        getView().setEnable(false, "assessdate");
        getView().setEnable(false, "assessresult");
        getView().setEnable(false, "assesscontent");
        getView().setEnable(false, "tenureattachment");
        // These three display fields are copied from the snapshot each time the tenure label is
        // opened.
        getModel().setValue("tenurerealstarttime", tenureDO.getDate("realstartdate"));
        getModel().setValue("tenureplanstarttime", tenureDO.getDate("planstartdate"));
        getModel().setValue("planenddate", tenureDO.getDate("planenddate"));
        Date longDate;
        try {
            // A parse failure is logged and the method returns early, leaving realenddate unset
            // and skipping the final hide of supvinfoflex.
            longDate = HRDateTimeUtils.parseDate("2999-01-01", "yyyy-MM-dd");
        } catch (ParseException e) {
            LOG.error(e);
            return;
        }
        if (!HRObjectUtils.isEmpty(tenureDO.getDate("realenddate"))) {
            // The stored real end date is compared to the 2999-01-01 boundary with
            // HRDateTimeUtils.dayAfter; when that returns true the field is set to null, otherwise
            // the stored date is shown. With no stored date the field is left unchanged.
            getModel().setValue("realenddate", HRDateTimeUtils.dayAfter(tenureDO.getDate("realenddate"), longDate) ? null : tenureDO.getDate("realenddate"));
        }
        getView().setVisible(Boolean.FALSE, "supvinfoflex");
    }

    /**
     * Marks the display fields and entries that this plugin fills in as unchanged, so the base
     * close handling does not count them as user edits.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        //关闭的时候置为未修改状态
        cadmFormService.setPropertyNotDataChanged(this.getModel()
                , new String[]{"tenureplanstarttime", "tenurerealstarttime", "realenddate",
                        POSITIVE_ENTRY_ENTITY, "exampositentryentity", SUPERVISORY_ENTRY_ENTITY});
        super.beforeClosed(e);
    }

    /**
     * 删除附件中不在数据库中的附件数据
     */
    private void deleteAllAttachmentFieldData() {
        /*
        移除附件控件中未保存的文件
         */
        AttachmentPanel attachmentEdit = (AttachmentPanel) this.getControl("tenureattachment");
        // Removes every file in the attachment control whose uid is not among the attachments
        // stored for its billPkId on this entity's "tenureattachment" field; files for a record
        // with nothing stored are all removed.
        List<Map<String, Object>> attachmentData = attachmentEdit.getAttachmentData();
        attachmentData.forEach(map -> {
            Object pkId = map.get("billPkId");
            Object fileUid = map.get("uid");
            // Stored attachments are queried once for each file in the control, not once for the
            // whole list.
            List<Map<String, Object>> dataBaseAttacheList = AttachmentServiceHelper.getAttachments(getView().getEntityId(), pkId, "tenureattachment");
            if (CollectionUtils.isEmpty(dataBaseAttacheList)) {
                attachmentEdit.remove(map);
                return;
            }
            List<Object> fileUidList = Lists.newArrayList();
            dataBaseAttacheList.forEach(dataBaseMap -> {
                Object dataBaseUid = dataBaseMap.get("uid");
                fileUidList.add(dataBaseUid);
            });
            // Files are matched by uid alone; a file that is already stored stays in the control.
            if (!fileUidList.contains(fileUid)) {
                attachmentEdit.remove(map);
            }
        });
    }

}
