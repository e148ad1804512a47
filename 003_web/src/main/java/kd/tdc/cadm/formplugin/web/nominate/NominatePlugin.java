package kd.tdc.cadm.formplugin.web.nominate;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.application.service.TenureApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyTypeEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.bussiness.domain.tenure.enums.TenureStatusEnum;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.common.enums.PositionTypeEnum;
import kd.tdc.cadm.common.enums.RecommendSourceEnum;
import kd.tdc.cadm.common.enums.StatusTypeEnum;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchTerminateFormService;
import kd.tdc.cadm.formplugin.web.formservice.AppointBatchUnSubmitFormService;
import kd.tdc.cadm.formplugin.web.formservice.NominateCommonFormService;

/**
 * 任职提名插件
 */
public class NominatePlugin extends HRDataBaseEdit implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(NominatePlugin.class);

    /**
     * Services are fetched once through ServiceFactory and held in static fields, so every
     * instance of this plugin shares the same service objects.
     */
    private static final NominateApplicationService nominateApplicationService =
            ServiceFactory.getService(NominateApplicationService.class);

    private static final CadmFormService cadmFormService =
            ServiceFactory.getService(CadmFormService.class);

    private static final TenureApplicationService tenureApplicationService =
            ServiceFactory.getService(TenureApplicationService.class);

    private static final AppointBatchTerminateFormService terminateFormService =
            ServiceFactory.getService(AppointBatchTerminateFormService.class);

    private static final AppointBatchUnSubmitFormService unSubmitFormService =
            ServiceFactory.getService(AppointBatchUnSubmitFormService.class);
    private static final NominateCommonFormService nominateCommonFormService =
            ServiceFactory.getService(NominateCommonFormService.class);

    /**
     * A change to any of these fields makes dateValidate recompute prepositivedate from
     * appointdate plus plannumber units of planunit.
     */
    private static final List<String> LISTEN_FIELDS = Lists.newArrayList("appointdate", "plannumber", "planunit");

    // 计划单位与Calendar字段的对应
    private static final Map<String, Integer> FIELD = Maps.newHashMap();

    private static final String SAVE = "save";

    /**
     * Label shown only on fast-appointment bills; afterCreateNewData sets it from the open
     * parameter and afterBindData sets it again from the stored apply type.
     */
    private static final String FAST_LABEL = "fastlabel";

    /**
     * Toolbar item keys whose visibility showBtnByStatus switches by nomination status and
     * appointment status.
     */
    private static final String BAR_SAVE = "bar_save";

    private static final String BAR_SUBMIT = "bar_submit";

    private static final String BAR_DEL = "bar_del";

    private static final String BAR_UNSUBMIT = "bar_unsubmit";

    private static final String BAR_TERMINATE = "bar_terminate";

    private static final String BAR_VIEWFLOWCHART= "bar_viewflowchart";

    // 查询结果为空的条件
    private static final QFilter EMPTY_DATA_FILTER = new QFilter("id", "=", -1);

    // 甄选单id与甄选单的映射缓存
    private static final String KEY_BREW_BILL_MAP = "brewBillMap";

    // 默认绑定的甄选单，-1代表不指定
    private static final String KEY_DEFAULT_BREW_BILL_ID = "key_default_brew_bill_id";

    /**
     * Value cached under KEY_DEFAULT_BREW_BILL_ID when the query finds no selection bill.
     */
    private static final String MINUS_ONE = "-1";
    /**
     * Container of the selection bill section. It is shown when a bill is bound or a matching one
     * is found, and hidden when matching clears the binding.
     */
    private static final String FLEX_POSITIONBREW = "flexpositionbrew";
    /**
     * Page-cache flag set to "1" when the form opens with a depemp parameter. The propertyChanged
     * handler removes it as soon as the nominee field changes.
     */
    private static final String CACHE_ISFROMBREWPASSMSG = "isfrombrewpassmsg";
    /**
     * Page-cache flag, set to "1" before filling, so that setValueFormBrewMsg copies the open
     * parameters into the model only once per page.
     */
    private static final String CACHE_ISINITFROMBREWBILL = "isinitfrombrewbill";

    /**
     * Appointment statuses in which the bill is treated as read-only: the view header and view
     * card replace the edit ones, and the picker icons are hidden.
     */
    private final static Set<String> VIEW_STATUS_SET = Sets.newHashSet(AppointStatusEnum.ING_APPOINT.getVal(),
            AppointStatusEnum.SUCCESS_APPOINT.getVal(), AppointStatusEnum.TERMINATE_APPOINT.getVal());

    // 新增权限项
    private static final String FAST_APPOINT_PERM = "1ZN7/M5XXAF8";
    /**
     * Permission items checked on the first save of a new bill: the one above for fast-appointment
     * bills and this one for every other apply type.
     */
    private static final String NORMAL_APPOINT_PERM = "1ZN70UDYU5=+";

    private static final String KEY_POSITION_TENURE_MAP = "key_position_tenure_map";

    /**
     * Panels shown only when the appointment status is the terminated one; showPersonInfo hides
     * them in every other read-only status.
     */
    private static final String TERMINATION_IDEA_FLEX = "terminationideaflex";

    private static final String TERMINATER_DATE_FLEX = "terminaterdateflex";

    /**
     * Vector icons on the dismissal and appointment position fields. Clicking either opens a
     * tenure picker, and that picker's close callback returns with the same key as its action id.
     */
    private static final String DPOSITION_VERTOR_AP = "dpositionvectorap";

    private static final String APOSITION_VECTOR_AP = "apositionvectorap";

    private static final String RECOMMEND_SOURCE = "recommendsource";

    private static final String A_POSITION_CONTROL = "apositioncontrol";

    private static final String D_POSITION_CONTROL = "dpositioncontrol";

    private static final String DISMISS_POSITION = "dismissposition";

    /**
     * Recommendation source codes for perrecommendentry rows: "20" locks the row's referrer
     * column, "10" locks its recommending-department column, and new or empty rows default to
     * "10".
     */
    private static final String DEPT_RECOMMEND = "20";

    private static final String REFERER_RECOMMEND = "10";

    // 操作成功后需要刷新页面的操作
    private static final Set<String> NEED_REFRESH_OP_SET = Sets.newHashSet("submit", "unsubmit", "terminate");

    static {
        // Values are java.util.Calendar field constants (7 DAY_OF_WEEK, 2 MONTH, 1 YEAR).
        // Calendar.add with DAY_OF_WEEK moves by days, so plan units "10", "20" and "30" add days,
        // months and years.
        FIELD.put("10", 7);
        FIELD.put("20", 2);
        FIELD.put("30", 1);
    }

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);

        // When the opener passes formPkId, the form is switched to that bill and forced into view
        // status before the custom control metadata loads.
        BillShowParameter billShowParameter = (BillShowParameter)e.getSource();
        String formPkId = (String)billShowParameter.getCustomParam("formPkId");
        if(HRStringUtils.isNotEmpty(formPkId)) {
            billShowParameter.setPkId(formPkId);
            billShowParameter.setStatus(OperationStatus.VIEW);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // 根据打开参数设置申请类型
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The two entry points pass "tblnew" or "tblquicknew". Any other value leaves applytype at
        // the model default and leaves the fast label untouched.
        String applyTypeCache = (String)formShowParameter.getCustomParam("applytype");
        if (HRStringUtils.equals(applyTypeCache, "tblnew")) {
            this.getModel().setValue("applytype", ApplyTypeEnum.NORMAL.getVal());
            this.getView().setVisible(Boolean.FALSE,
                new String[] {FAST_LABEL});
        }
        if (HRStringUtils.equals(applyTypeCache, "tblquicknew")) {
            this.getModel().setValue("applytype", ApplyTypeEnum.FAST.getVal());
            this.getView().setVisible(Boolean.TRUE,
                new String[] {FAST_LABEL});
        }
        // Every bill created here is of the appointment kind, whatever its apply type.
        this.getModel().setValue("applykind", ApplyKindEnum.APPOINT.getNumber());

        // 从甄选通过消息打开
        openFromBrewPassMsg();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        // Must run first, because it can fill the nominee, position type, picker and selection
        // bill that the visibility and matching steps below read.
        setValueFormBrewMsg();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IFormView view = this.getView();
        // 面板按钮显示控制
        showBtnByStatus();
        // 展示人员信息
        showPersonInfo();

        String applyType = dataEntity.getString("applytype");
        view.setVisible(!ApplyTypeEnum.NORMAL.getVal().equals(applyType),
            new String[] {FAST_LABEL});

        // The appointment type name is shown only once a type has been chosen.
        view.setVisible(!HRObjectUtils.isEmpty(dataEntity.getDynamicObject("appointtype")),
                new String[]{"appointtypename"});

        // 状态按钮
        appointStatusBtnControl();

        // 判定能否撤回
        long nominateId = dataEntity.getLong("id");
        // The service decides from the stored bill id whether withdrawal is allowed; the boolean
        // item1 controls whether the withdraw button is shown.
        Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit =
                nominateApplicationService.judgeEnableUnSubmit(nominateId);
        Boolean showUnSubmitBtn = judgeEnableUnSubmit.item1;
        this.getView().setVisible(showUnSubmitBtn, new String[]{BAR_UNSUBMIT});

        // 显示岗位甄选
        DynamicObject brewBill = dataEntity.getDynamicObject("brewingbill");
        // The panel state set here can still be changed by personOrPositionChanged below, which
        // shows or hides it according to its own match result.
        this.getView().setVisible(brewBill == null ? Boolean.FALSE : Boolean.TRUE, new String[]{FLEX_POSITIONBREW});
        // 加载甄选匹配数据
        loadMatchDataPage();

        // 暂存或待重新提交时查询甄选单
        String billStatus = (String)this.getModel().getValue("billstatus");
        // Bills in status A or G are matched again against the selection bills, so the binding
        // follows the current person and position. Bills in other statuses keep their stored
        // binding and panel state.
        if (billStatus.equals("A")
                || billStatus.equals("G")) {
            personOrPositionChanged();
        }
        // 设置甄选单相关字段
        cadmFormService.setBrewBillRelatedField(this.getModel());
        // 续任信息设置
        setReappointInfo();
        // 推荐日期限制及推荐来源控制
        setRecommendDateLimit();
        // The setValue calls made while binding would otherwise count as user edits. Resetting the
        // flag leaves the freshly bound bill unchanged.
        this.getModel().setDataChanged(Boolean.FALSE);
    }

    /** 根据任职类型是否为续任设置拟任、拟免信息 */
    private void setReappointInfo() {
        // For reappointment, both sides are filled from tenure records and the position pickers
        // are hidden and made optional. For other types, only the dismissal side may come from a
        // tenure, and the layout follows positiontype.
        DynamicObject dataEntity = this.getModel().getDataEntity();

        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 续任
        boolean appointType =  1472625044948646912L == appointTypeId;

        DynamicObject dTenure = dataEntity.getDynamicObject("dismisstenure");
        if (!appointType) {
            if (null != dTenure) {
                commonReappointInfo(dTenure, D_POSITION_CONTROL, DISMISS_POSITION);
            }
            // The path for types other than reappointment ends here, with pickers and aadminorg
            // set from the stored positiontype.
            setAfterBindDataInitValueNotContinue();
            return;
        }

        // Both tenures are rendered; commonReappointInfo returns without action for either one
        // that is null, so the required and visibility settings below still apply.
        commonReappointInfo(dTenure, D_POSITION_CONTROL, DISMISS_POSITION);
        DynamicObject aTenure = dataEntity.getDynamicObject("atenure");
        TextEdit textEdit = this.getControl("awillposition");
        textEdit.setMustInput(true);
        DateEdit dateEdit = this.getControl("appointenddate");
        dateEdit.setMustInput(true);
        commonReappointInfo(aTenure, A_POSITION_CONTROL, "awillposition");
        this.getView().setVisible(Boolean.FALSE, new String[]{"aposition", "astandardposition", "ajob"});
        setMustInput("aposition", Boolean.FALSE);
        setMustInput("astandardposition", Boolean.FALSE);
        setMustInput("ajob", Boolean.FALSE);
        this.getView().setEnable(Boolean.FALSE, new String[]{"positiontype","aadminorg"});
        // The organisation and company are copied from the appointment tenure, so the locked
        // aadminorg shows the tenure's unit instead of a stale value.
        if (null != aTenure) {
            this.getModel().setValue("aadminorg",
                    HRDyObjectPropUtil.getId(aTenure.getDynamicObject("adminorg")));
            this.getModel().setValue("acompany",
                    HRDyObjectPropUtil.getId(aTenure.getDynamicObject("company")));
        }
        // 续任时免任岗位是只读的
        this.getView().setEnable(Boolean.FALSE, new String[]{DISMISS_POSITION});
        // 续任时免任岗位上的矢量按钮不显示
        this.getView().setVisible(Boolean.FALSE, new String[]{DPOSITION_VERTOR_AP});
    }

    /**
     * In the position type, aadminorg is locked and optional because aPositionChanged takes it
     * from the chosen position. In the job and standard position types it is editable and
     * required. The dismissal icon is hidden in read-only statuses.
     */
    private void setAfterBindDataInitValueNotContinue() {
        // 非续任，隐藏续任控件
        this.getView().setVisible(false, new String[]{A_POSITION_CONTROL});

        String appointStatus = this.getModel().getDataEntity().getString("appointstatus");
        boolean isViewStatus = VIEW_STATUS_SET.contains(appointStatus);
        this.getView().setVisible(!isViewStatus, new String[]{DPOSITION_VERTOR_AP});

        // 将任职控件必录
        ComboEdit positionTypeEdit = this.getControl("positiontype");
        positionTypeEdit.setMustInput(true);
        Object positionType = this.getModel().getValue("positiontype");
        BasedataEdit basedataEdit = this.getControl("aadminorg");
        boolean aAdminOrgEnable;
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            basedataEdit.setMustInput(false);
            aAdminOrgEnable = false;
        } else {
            basedataEdit.setMustInput(true);
            aAdminOrgEnable = true;
        }
        this.getView().setEnable(aAdminOrgEnable, new String[]{"aadminorg"});
        // 3种岗位类型控制
        setPositionVisible(positionType);
    }

    /**
     * Shows exactly one picker and makes only that picker required. A null type falls back to the
     * position picker, and a non-null type outside the three known ones leaves the pickers
     * unchanged.
     */
    private void setPositionVisible(Object positionType) {
        if (PositionTypeEnum.POSITION.getNumber().equals(positionType) || null == positionType) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"aposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"ajob", "astandardposition"});
            this.setMustInput("aposition", Boolean.TRUE);
            this.setMustInput("ajob", Boolean.FALSE);
            this.setMustInput("astandardposition",Boolean.FALSE);
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"ajob"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"aposition", "astandardposition"});
            this.setMustInput("ajob", Boolean.TRUE);
            this.setMustInput("aposition", Boolean.FALSE);
            this.setMustInput("astandardposition", Boolean.FALSE);
        }  else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)){
            this.getView().setVisible(Boolean.TRUE, new String[]{"astandardposition"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"ajob", "aposition"});
            this.setMustInput("astandardposition", Boolean.TRUE);
            this.setMustInput("aposition", Boolean.FALSE);
            this.setMustInput("ajob", Boolean.FALSE);
        }
    }

    /**
     * Shared by both sides: A_POSITION_CONTROL selects the appointment side and any other value
     * selects the dismissal side. fieldName receives the name of the tenure's position, job or
     * standard post, chosen by the tenure's apositiontype; any other type leaves fieldName
     * unchanged.
     */
    private void commonReappointInfo(DynamicObject tenure, String control, String fieldName) {
        if (tenure == null) {
            return;
        }
        String appointStatus = this.getModel().getDataEntity().getString("appointstatus");
        boolean isViewStatus = VIEW_STATUS_SET.contains(appointStatus);
        if (A_POSITION_CONTROL.equals(control)) {
            this.getView().setVisible(true, new String[]{control});
            this.getView().setVisible(!isViewStatus, new String[]{APOSITION_VECTOR_AP});
        } else {
            this.getView().setVisible(!isViewStatus, new String[]{DPOSITION_VERTOR_AP});
            DateTimeEdit appointEndDateEdit = this.getControl("appointenddate");
            // Having a dismissal tenure makes the dismissal end date required.
            appointEndDateEdit.setMustInput(true);
        }
        String aPositionType = tenure.getString("apositiontype");
        // 按岗位类型回填岗位名称
        if (PositionTypeEnum.POSITION.getNumber().equals(aPositionType)) {
            DynamicObject position = tenure.getDynamicObject("position");
            this.getModel().setValue(fieldName, HRDyObjectPropUtil.getName(position));
        } else if (PositionTypeEnum.JOB.getNumber().equals(aPositionType)) {
            DynamicObject job = tenure.getDynamicObject("job");
            this.getModel().setValue(fieldName, HRDyObjectPropUtil.getName(job));
        }  else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(aPositionType)) {
            DynamicObject standardPost = tenure.getDynamicObject("standardpost");
            this.getModel().setValue(fieldName, HRDyObjectPropUtil.getName(standardPost));
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        // getDataEntity(true) includes the entry rows. The new row is assumed to be the last row
        // of perrecommendentry, so its index is size - 1; for example, adding a third row sets the
        // source on index 2.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 向推荐分录新增一行时，默认设置来源为人员
        DynamicObjectCollection dynamicObjectCollection = dataEntity.getDynamicObjectCollection("perrecommendentry");
        this.getModel().setValue(RECOMMEND_SOURCE, REFERER_RECOMMEND, dynamicObjectCollection.size()-1);
    }

    /** 推荐日期不晚于今日，并按推荐来源控制推荐人、推荐部门是否可编辑 */
    private void setRecommendDateLimit() {
        DateEdit dateEdit = this.getControl("perrecmddate");
        // The maximum is the moment of binding, so a recommendation date later than now cannot be
        // picked.
        dateEdit.setMaxDate(new Date());

        Object appointStatusObj = this.getModel().getValue("appointstatus");
        // Rows are locked only while the bill waits for nomination or has no status yet. In later
        // statuses the rows stay as bound.
        if (!AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatusObj) && null != appointStatusObj) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("perrecommendentry");
        if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
            return;
        }
        dynamicObjectCollection.forEach(dynamicObject -> {
            String recommendSource = dynamicObject.getString(RECOMMEND_SOURCE);
            if (HRStringUtils.isEmpty(recommendSource)) {
                // seq starts at 1 and row indexes start at 0, so seq 3 maps to row 2; Math.max
                // keeps a seq of 0 from giving a negative index.
                this.getModel().setValue(RECOMMEND_SOURCE, REFERER_RECOMMEND, Math.max(dynamicObject.getInt("seq") - 1, 0));
                return;
            }
            int rowNo = Math.max(dynamicObject.getInt("seq") - 1, 0);
            if (DEPT_RECOMMEND.equals(recommendSource)) {
                this.getView().setEnable(Boolean.FALSE, rowNo, new String[]{"mulitreferrer"});
            } else if (REFERER_RECOMMEND.equals(recommendSource)) {
                this.getView().setEnable(Boolean.FALSE, rowNo, new String[]{"muiltrecdept"});
            }
        });
    }

    /**
     * Called only for reappointment (see propertyChanged). Clearing the appointment tenure clears
     * dismisstenure and every position field. Choosing a tenure also writes it to dismisstenure,
     * so the same tenure is both dismissed and reappointed, and fills the picker that matches the
     * tenure's apositiontype while setting the other two to null.
     */
    private void setTenureChange(DynamicObject dataEntity) {
        // 选择任职信息后，将岗位、岗位类型、管理单元等关联字段置为任职的信息
        DynamicObject tenureDynamic = dataEntity.getDynamicObject("atenure");
        if (null == tenureDynamic) {
            this.getModel().setValue("dismisstenure", null);
            this.getModel().setValue("positiontype", null);
            this.getModel().setValue("aadminorg", null);
            this.getModel().setValue("acompany", null);
            this.getModel().setValue("aposition", null);
            this.getModel().setValue("ajob", null);
            this.getModel().setValue("astandardposition", null);
            return;
        }
        String currentPositionType = tenureDynamic.getString("apositiontype");
        this.getModel().setValue("dismisstenure", dataEntity.get("atenure"));
        // 岗位类型
        this.getModel().setValue("positiontype", currentPositionType);
        // 是否主任职
        this.getModel().setValue("isprimappoint", tenureDynamic.getString("isprimappoint"));
        if (PositionTypeEnum.POSITION.getNumber().equals(currentPositionType)){
            DynamicObject positionDynamic = tenureDynamic.getDynamicObject("position");
            this.getModel().setValue("aposition", HRDyObjectPropUtil.getId(positionDynamic));
            this.getModel().setValue("aadminorg",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("adminorg")));
            this.getModel().setValue("acompany",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("company")));
            this.getModel().setValue("awillposition", HRDyObjectPropUtil.getName(tenureDynamic.getDynamicObject("position")));
            this.getModel().setValue("ajob", null);
            this.getModel().setValue("astandardposition", null);
        } else if (PositionTypeEnum.JOB.getNumber().equals(currentPositionType)) {
            this.getModel().setValue("ajob",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("job")));
            this.getModel().setValue("awillposition", HRDyObjectPropUtil.getName(tenureDynamic.getDynamicObject("job")));
            this.getModel().setValue("aadminorg",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("adminorg")));
            this.getModel().setValue("acompany",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("company")));
            this.getModel().setValue("aposition", null);
            this.getModel().setValue("astandardposition", null);
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(currentPositionType)) {
            this.getModel().setValue("astandardposition",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("standardpost")));
            this.getModel().setValue("awillposition",
                    HRDyObjectPropUtil.getName(tenureDynamic.getDynamicObject("standardpost")));
            this.getModel().setValue("aadminorg",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("adminorg")));
            this.getModel().setValue("acompany",
                    HRDyObjectPropUtil.getId(tenureDynamic.getDynamicObject("company")));
            this.getModel().setValue("aposition", null);
            this.getModel().setValue("ajob", null);
        }
    }

    /**
     * Fills cadrecat only when an employee is set and no category is chosen yet, using the first
     * tenure the service returns that is not in leave status. A category already on the bill is
     * never overwritten.
     */
    private void showCadreType() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject personDynamic = (DynamicObject)dataEntity.get("employee");
        if (personDynamic == null) {
            return;
        }
        DynamicObject currentCadre = (DynamicObject)dataEntity.get("cadrecat");
        if (null != currentCadre) {
            return;
        }
        Object personId = personDynamic.getPkValue();
        DynamicObject[] dynamicObjects = tenureApplicationService.queryNonLeaveDataByEmployee("cadrecat.id",
                Long.parseLong(personId.toString()));
        if (ArrayUtils.isNotEmpty(dynamicObjects)) {
            Object pkValue = dynamicObjects[0].getLong("cadrecat.id");
            this.getModel().setValue("cadrecat", pkValue);
        }
    }

    /**
     * All three status labels are hidden first. Then only the label for the status type of the
     * appointment status is shown. Each label gets the status name, so the visible one always
     * shows that text.
     */
    private void appointStatusBtnControl() {
        String appointStatus = this.getModel().getDataEntity().getString("appointstatus");
        this.getView().setVisible(Boolean.FALSE, new String[]{"underway", "completed", "invalid"});
        if (HRStringUtils.isNotEmpty(appointStatus)) {
            AppointStatusEnum appointStatusEnum = AppointStatusEnum.getEnumByVal(appointStatus);
            String statusType = appointStatusEnum.getStatusType().name();
            String statusName = appointStatusEnum.getName();
            if (StatusTypeEnum.INVALID.name().equals(statusType)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"invalid"});
            }
            if (StatusTypeEnum.UNDERWAY.name().equals(statusType)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"underway"});
            }
            if (StatusTypeEnum.COMPLETED.name().equals(statusType)) {
                this.getView().setVisible(Boolean.TRUE, new String[]{"completed"});
            }
            this.getModel().setValue("underway", statusName);
            this.getModel().setValue("completed", statusName);
            this.getModel().setValue("invalid", statusName);
        }
    }

    // 加载匹配数据页面
    private void loadMatchDataPage() {
        // Only a bound selection bill triggers the match page. The page receives the id from the
        // picker that matches positiontype; with no type or an unknown type the id stays 0.
        DynamicObject brewBill = this.getModel().getDataEntity().getDynamicObject("brewingbill");
        if (brewBill == null) {
            return;
        }
        // 员工
        DynamicObject employee = (DynamicObject)this.getModel().getValue("employee");
        DynamicObject person = (DynamicObject)this.getModel().getValue("person");
        long brewBillId = HRDyObjectPropUtil.getId(brewBill);
        long employeeId = HRDyObjectPropUtil.getId(employee);
        long personId = HRDyObjectPropUtil.getId(person);
        String positionType = (String)this.getModel().getValue("positiontype");
        long id = 0L;
       if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            id = HRDyObjectPropUtil.getId(this.getModel().getDataEntity().getDynamicObject("aposition"));
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            id = HRDyObjectPropUtil.getId(this.getModel().getDataEntity().getDynamicObject("ajob"));
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            id = HRDyObjectPropUtil.getId(this.getModel().getDataEntity().getDynamicObject("astandardposition"));
        }
        // The match page is shown inside this view's flexmatchdata container.
        cadmFormService.showPositionMatchPage(brewBillId, personId, employeeId, positionType, id, "flexmatchdata",
           this.getView());
    }

    /**
     * 判断提名人员是否为空
     * true 为空
     * false 不为空
     */
    private boolean checkAppointPersonIsEmpty() {
        // Only depemp is checked; afterSetValByDepempChanged derives person and employee from it.
        DynamicObject appointPerson = this.getModel().getDataEntity().getDynamicObject("depemp");
        return appointPerson == null;
    }

    /**
     * 打开来自甄选消息过来的提名单，需要赋值是由哪张甄选单转过来，填充岗位
     */
    private void setValueFormBrewMsg() {
        // Called on every bind but acts only once. It needs the selection-message flag set by
        // openFromBrewPassMsg, and it sets the init flag before filling, so later binds of the
        // same page skip it.
        String isInitFromBrewBillValue = this.getPageCache().get(CACHE_ISINITFROMBREWBILL);
        String isFormBrew = this.getPageCache().get(CACHE_ISFROMBREWPASSMSG);
        if (HRStringUtils.equals(isFormBrew, "1")
                && !HRStringUtils.equals(isInitFromBrewBillValue, "1")) {
            this.getPageCache().put(CACHE_ISINITFROMBREWBILL, "1");
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // The depemp and cadm_brewbill parameters, and the position or job id for the chosen
            // type, must be numeric strings: Long.valueOf and Long.parseLong throw on null or
            // non-numeric text.
            String depempId = (String) formShowParameter.getCustomParam("depemp");
            String positionId = (String) formShowParameter.getCustomParam("brewposition");
            String jobId = (String) formShowParameter.getCustomParam("brewjob");
            String standardPositionId = (String) formShowParameter.getCustomParam("brewstandardposition");
            String positionType = (String) formShowParameter.getCustomParam("positiontype");
            String brewBillId = (String) formShowParameter.getCustomParam("cadm_brewbill");
            // 填充人
            this.getModel().setValue("depemp", Long.valueOf(depempId));
            // 填充岗位或岗位职务
            this.getModel().setValue("positiontype", positionType);
            this.getModel().setValue("brewingbill", Long.valueOf(brewBillId));
           if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
                this.getModel().setValue("aposition", Long.valueOf(Long.parseLong(positionId)));
            } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
                this.getModel().setValue("ajob", Long.valueOf(Long.parseLong(jobId)));
            } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
                // The standard position id is passed to the model as the raw string, without
                // parsing.
                this.getModel().setValue("astandardposition", standardPositionId);
            }
        }
    }

    /**
     * A non-empty depemp open parameter is taken as the sign of a launch from a selection-pass
     * message. afterCreateNewData calls this before binding, so the flag is ready when
     * setValueFormBrewMsg reads it in afterBindData.
     */
    private void openFromBrewPassMsg() {
        // 从甄选通过消息打开时记录标识
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String depempId = (String) formShowParameter.getCustomParam("depemp");
        if (HRStringUtils.isEmpty(depempId)) {
            return;
        }
        this.getPageCache().put(CACHE_ISFROMBREWPASSMSG, "1");
    }

    /**
     * Each check is an independent if, not an else-if. A new bill has an empty nomination status
     * and gets save and submit. A status combination that matches none of the cases leaves the
     * toolbar as it was.
     */
    private void showBtnByStatus() {

        String nominateStatus = (String) this.getModel().getValue("nominatestatus");
        String appointStatus = (String) this.getModel().getValue("appointstatus");

        // 新增
        if (HRStringUtils.isEmpty(nominateStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BAR_DEL, BAR_UNSUBMIT,BAR_TERMINATE,BAR_VIEWFLOWCHART});
            this.getView().setVisible(Boolean.TRUE, new String[]{BAR_SAVE, BAR_SUBMIT});
        }
        // 待提名
        if (AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatus)
                && NominateStatusEnum.WAIT_NOMINATE.getVal().equals(nominateStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BAR_UNSUBMIT,BAR_TERMINATE,BAR_VIEWFLOWCHART});
            this.getView().setVisible(Boolean.TRUE, new String[]{BAR_SAVE, BAR_SUBMIT,BAR_DEL});
        }
        // 待重新提交
        if (AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatus)
                && NominateStatusEnum.RESUBMIT_NOMINATE.getVal().equals(nominateStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BAR_DEL,BAR_UNSUBMIT});
            this.getView().setVisible(Boolean.TRUE, new String[]{BAR_SAVE, BAR_SUBMIT, BAR_TERMINATE,BAR_VIEWFLOWCHART});
        }
        // 提名中
        if(AppointStatusEnum.ING_APPOINT.getVal().equals(appointStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BAR_SAVE, BAR_SUBMIT,BAR_DEL});
            this.getView().setVisible(Boolean.TRUE, new String[]{BAR_UNSUBMIT, BAR_TERMINATE, BAR_VIEWFLOWCHART});
        }
        // 提名成功，提名终止
        if (AppointStatusEnum.SUCCESS_APPOINT.getVal().equals(appointStatus)
                || AppointStatusEnum.TERMINATE_APPOINT.getVal().equals(appointStatus)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{BAR_SAVE, BAR_SUBMIT, BAR_DEL, BAR_UNSUBMIT, BAR_TERMINATE});
            this.getView().setVisible(Boolean.TRUE, new String[]{BAR_VIEWFLOWCHART});
        }
    }
    /**
     * 展示人员信息卡片
     */
    private void showPersonInfo() {
        // Read-only statuses show the view header and view card; all other statuses show the edit
        // header and edit card. Without a person, the edit card is hidden and no card is loaded.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String appointStatus = dataEntity.getString("appointstatus");
        boolean isViewStatus = VIEW_STATUS_SET.contains(appointStatus);

        this.getView().setVisible(isViewStatus, new String[]{"headflexview"});
        this.getView().setVisible(!isViewStatus, new String[]{"headflexedit"});

        DynamicObject person = dataEntity.getDynamicObject("person");
        if (HRObjectUtils.isEmpty(person)) {
            logger.info(MessageFormat.format("NominatePlugin showPersonInfo is fail, person is {0} or employee is {1}", person));
            this.getView().setVisible(Boolean.FALSE, new String[]{"personinfocardedit"});
            return;
        }
        if (isViewStatus) {
            // 查看态
            this.getModel().setValue("billnocopy", dataEntity.getString("billno"));
            this.getModel().setValue("orgcopy", dataEntity.getDynamicObject("org").getString("name"));
            DynamicObject creator = dataEntity.getDynamicObject("creator");
            // The creator appears as name and number separated by a space; for example, name A
            // with number 001 gives "A 001".
            String creatorNameNumber = String.format("%s %s", creator.getString("name"), creator.getString("number"));
            this.getModel().setValue("creatorcopy", creatorNameNumber);
            this.getModel().setValue("createtimecopy", dataEntity.getDate("createtime"));
            // 终止时展示终止意见和终止日期
            boolean isTermination = AppointStatusEnum.TERMINATE_APPOINT.getVal().equals(appointStatus);
            getView().setVisible(isTermination, new String[]{TERMINATION_IDEA_FLEX,TERMINATER_DATE_FLEX});
            showPerInfoCardFlex(dataEntity, "personinfocardview");
        } else {
            // 编辑态
            this.getView().setVisible(Boolean.TRUE, new String[]{"personinfocardedit"});
            showPerInfoCardFlex(dataEntity, "personinfocardedit");
        }
    }

    /**
     * Embeds the cadm_appointbaseinfo form in view status inside the container named by targetKey,
     * passing the nominee, person and employee ids as strings.
     */
    private void showPerInfoCardFlex(DynamicObject dataEntity, String targetKey) {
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

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof FormOperate) {
            FormOperate operate = (FormOperate) source;
            String operateKey = operate.getOperateKey();
            // 保存时
            if (HRStringUtils.equals(operateKey, SAVE)) {
                // Without a nominee, the permission check is skipped and this plugin lets the save
                // continue.
                if (checkAppointPersonIsEmpty()) {
                    return;
                }
                BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
                BillOperationStatus billOperationStatus = billShowParameter.getBillStatus();
                // 新增时需要进行权限校验
                if (BillOperationStatus.ADDNEW.equals(billOperationStatus)) {
                    String permItemId = "";
                    // 快速任命使用快速任命新增权限
                    if (ApplyTypeEnum.FAST.getVal().equals(this.getModel().getDataEntity().getString("applytype"))) {
                        permItemId = FAST_APPOINT_PERM;
                    } else {
                        // 任命提名使用提名新增权限
                        permItemId = NORMAL_APPOINT_PERM;
                    }
                    String formId = "cadm_nominatebill";
                    // Checks the current user's right on the cadm_nominatebill form in the cadm
                    // app. On failure, the save is cancelled and the error names the form's
                    // caption from its metadata.
                    boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                            "cadm", formId, permItemId);
                    if (!hasPerm) {
                        LocaleString formName = FormMetadataCache.getFormConfig(formId).getCaption();
                        String errorMsg = ResManager.loadKDString("无{0}新增权限，请联系管理员。", "NominatePlugin_11", "tdc-cadm-formplugin", new Object[]{formName});
                        args.setCancel(true);
                        this.getView().showErrorNotification(errorMsg);
                    }
                }
            }
            if (HRStringUtils.equals(operateKey, "unsubmit")) {
                // Withdraw and terminate validation is delegated to shared form services, which
                // receive the event and this plugin.
                unSubmitFormService.callSingleBillValidatorBeforeDoOp(args, this);
            }
           if(operateKey.equals("terminate")){
               terminateFormService.callSingleBillTerminateValidatorBeforeDoOp(args, this);
           }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // 无返回值不操作
        if (args.getOperationResult() == null) {
            return;
        }
        String operateKey = args.getOperateKey();
        // A successful save gives a new bill its nomination status, so the toolbar is recomputed
        // in place. Submit, withdraw and terminate change the bill's status, so the form is
        // reloaded with the refresh operation instead.
        if (SAVE.equals(operateKey) && args.getOperationResult().isSuccess()) {
            showBtnByStatus();
        }
        // 操作成功后刷新
        if (NEED_REFRESH_OP_SET.contains(operateKey) && args.getOperationResult().isSuccess()) {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 撤回确认
        if (callBackId.equals("unsubmit") && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            unSubmitFormService.doOperationConfirmCallBack(this);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // A null return means the termination dialog closed without data, so nothing is
        // terminated.
        if (actionId.equals("cadm_termination")) {
            Object returnData = closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            terminateFormService.doTerminateAllCloseCallBack(returnData, this);
        }
       else if (APOSITION_VECTOR_AP.equals(actionId) || DPOSITION_VERTOR_AP.equals(actionId)) {
            // Tenure pickers opened from either vector icon return here under that icon's key, and
            // the shared service applies the chosen tenure.
            nominateCommonFormService.effectTenureAfterSelectClose(getView(), closedCallBackEvent);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        // Each handler below is chosen by the changed field's name. Several fields lead to
        // personOrPositionChanged, and dateValidate runs on every change but acts only for the
        // date and plan fields.
        String changeName = args.getProperty().getName();
        IDataModel model = this.getModel();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The reappointment flag is read once, before any handler runs. A handler that changes
        // appointtype therefore does not affect the later checks in this call.
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 续任
        boolean appointType =  1472625044948646912L == appointTypeId;

        if (HRStringUtils.equals(changeName, "aposition")) {
            // The admin org is updated from the new position before the selection bills are
            // matched again.
            aPositionChanged();
            personOrPositionChanged();
        }
        if (HRStringUtils.equals(changeName, "ajob") || HRStringUtils.equals(changeName, "astandardposition")){
            personOrPositionChanged();
        }
        if (HRStringUtils.equals(changeName, "aadminorg")) {
            aAdminOrgChange();
        }
        // 改变了任职类型处理任职人员/岗位相关信息
        if (HRStringUtils.equals(changeName, "appointtype")) {
            appointTypeChanged(args);
            setRepeatSuit();
        }
        // 提名人员
        if (HRStringUtils.equals(changeName, "depemp")) {
            afterSetValByDepempChanged();
            // Choosing a nominee ends selection-message mode, so setValueFormBrewMsg will not fill
            // fields from the open parameters after this.
            getPageCache().remove(CACHE_ISFROMBREWPASSMSG);
            showCadreType();
            DynamicObject depemp = this.getModel().getDataEntity().getDynamicObject("depemp");
            if (null == depemp) {
                this.getView().setVisible(false, new String[]{"personinfocardedit"});
            }
        }
        // 人员
        if (HRStringUtils.equals(changeName, "person")) {
            // 重置任职信息
            resetAppointInfo();
            // 任职类型 清空
            this.getModel().setValue("appointtype", null);
            // 查询甄选单
            personOrPositionChanged();
            // 人员信息卡片处理
            showPersonInfo();
        }
        // 甄选单变更时带出甄选备注
        if (HRStringUtils.equals(args.getProperty().getName(), "brewingbill")) {
            // A new selection bill brings in the person's selection comment and reloads the match
            // page.
            brewBillChanged(args);
        }

        // 续任时校验拟任开始日期与拟免结束日期，并计算预转正日期
        dateValidate(changeName);

        if ("positiontype".equals(changeName)) {
            positionTypeChange(args);
        }
        if (RECOMMEND_SOURCE.equals(changeName)) {
            ChangeData[] changeSet = args.getChangeSet();
            recommendSourceChange(changeSet);
        }
        // atenure only drives the copy into the position fields for reappointment; for other types
        // its change does nothing here.
        if ("atenure".equals(changeName) && appointType) {
            setTenureChange(model.getDataEntity());
        }
        if ("awillposition".equals(changeName)) {
            willPositionChange(args);
        }
        if ("dismisstenure".equals(changeName)) {
            DateEdit dateEdit = this.getControl("appointenddate");
            // The shared service updates the leave or removal information from the new dismissal
            // tenure, passing the end-date control with true.
            nominateCommonFormService.setLeaveOrRemovalInfo(getView(), dateEdit, true);

        }
        if (DISMISS_POSITION.equals(changeName)) {
            dismissPositionChange(args, appointType);
        }
    }

    /**
     * Clearing the text clears the appointment tenure. Any other text is replaced with the name of
     * the current tenure's position, so the field can only show a tenure-derived name.
     */
    private void willPositionChange(PropertyChangedArgs args) {
        ChangeData changeData = args.getChangeSet()[0];
        String newValue = (String)changeData.getNewValue();
        if (HRStringUtils.isEmpty(newValue)) {
            getModel().setValue("atenure", null);
        } else {
            DynamicObject dynamicObject = getModel().getDataEntity().getDynamicObject("atenure");
            getModel().setValue("awillposition", nominateCommonFormService.getTenurePositionName(dynamicObject));
        }
    }

    /**
     * Same pattern on the dismissal side. Clearing it also makes the end date optional, except for
     * reappointment, where the end date stays required.
     */
    private void dismissPositionChange(PropertyChangedArgs args, boolean ifRepeat) {
        ChangeData changeData = args.getChangeSet()[0];
        String newValue = (String)changeData.getNewValue();
        if (HRStringUtils.isEmpty(newValue)) {
            getModel().setValue("dismisstenure", null);
            if (!ifRepeat) {
                DateEdit dateEdit = this.getControl("appointenddate");
                dateEdit.setMustInput(false);
            }
        } else {
            DynamicObject dynamicObject = getModel().getDataEntity().getDynamicObject("dismisstenure");
            getModel().setValue(DISMISS_POSITION, nominateCommonFormService.getTenurePositionName(dynamicObject));
        }
    }

    /**
     * Sets every appointment field, dismissal field and position class to null; updateView redraws
     * positionclass on the client.
     */
    private void commonClean() {
        getModel().setValue("atenure", null);
        getModel().setValue("aposition", null);
        getModel().setValue("awillposition", null);
        getModel().setValue("ajob", null);
        getModel().setValue("astandardposition", null);
        getModel().setValue("aadminorg", null);
        getModel().setValue("acompany", null);
        getModel().setValue("positiontype", null);
        getModel().setValue("dismisstenure", null);

        getModel().setValue("dposition", null);
        getModel().setValue("djob", null);
        getModel().setValue("dstandardposition", null);
        getModel().setValue("appointenddate", null);
        getModel().setValue("appointstartdate", null);
        getModel().setValue("dadminorg", null);
        getModel().setValue("dcompany", null);

        getModel().setValue("positionclass", null);
        getView().updateView("positionclass");
    }

    /**
     * Restores the default layout for non-reappointment bills: fields cleared, primary appointment
     * set to "1", position type POSITION with its picker shown, aadminorg optional and locked, end
     * date optional, and the dismissal side editable with its icon shown.
     */
    private void resetAppointInfo() {

        commonClean();
        getModel().setValue("isprimappoint", "1");
        this.getView().setEnable(Boolean.valueOf(true), new String[]{"positiontype", "adminorg", "isprimappoint", "dpositioncontrol"});
        ComboEdit positionTypeEdit = this.getControl("positiontype");
        positionTypeEdit.setMustInput(true);
        getModel().setValue("positiontype", PositionTypeEnum.POSITION.getNumber());
        getView().setVisible(true, new String[]{"aposition"});
        setMustInput("positionclass", true);

        BasedataEdit basedataEdit = this.getControl("aadminorg");
        basedataEdit.setMustInput(false);
        this.getView().setEnable(Boolean.FALSE, new String[]{"aadminorg"});

        this.getView().setVisible(Boolean.FALSE, new String[]{"ajob", "astandardposition"});

        this.getView().setVisible(false, new String[]{A_POSITION_CONTROL});
        DateEdit dateEdit = this.getControl("appointenddate");
        dateEdit.setMustInput(false);
        // 显示免任岗位上的矢量按钮
        this.getView().setVisible(true, new String[]{DPOSITION_VERTOR_AP});
        // 免任岗位可编辑
        this.getView().setEnable(Boolean.TRUE, new String[]{DISMISS_POSITION});

    }

    /**
     * When compareDate rejects the date just entered, that date is cleared and an error is shown.
     * Then any change to appointdate, plannumber or planunit recomputes prepositivedate.
     */
    private void dateValidate(String changeName) {
        IDataModel model = this.getModel();
        if (HRStringUtils.equals(changeName, "appointdate")) {
            boolean needEmptyField = compareDate();
            if (needEmptyField) {
                getModel().setValue("appointdate", null);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("\"拟任信息-任期计划开始日期\"不能等于或早于\"拟免信息-任期计划结束日期\"。",
                                "NominatePlugin_16", "tdc-cadm-formplugin", new Object[0]));
            }
        }
        if (HRStringUtils.equals(changeName, "appointenddate")) {
            boolean needEmptyField = compareDate();
            if (needEmptyField) {
                getModel().setValue("appointenddate", null);
                this.getView().showErrorNotification(
                        ResManager.loadKDString("\"拟免信息-任期计划结束日期\"不能等于或晚于拟任的\"拟任信息-任期计划开始日期\"。",
                                "NominatePlugin_17", "tdc-cadm-formplugin", new Object[0]));
            }
        }
        if (LISTEN_FIELDS.contains(changeName)) {
            Date appointDate = (Date)model.getValue("appointdate");
            String planUnit = (String)model.getValue("planunit");
            Integer planNum = (Integer)model.getValue("plannumber");
            // 任职日期或计划单位为空，或计划数为0时不处理
            if (Objects.isNull(appointDate)
                    || HRStringUtils.isEmpty(planUnit)
                    || planNum == 0) {
                return;
            }
            // Example: plan unit "20" (MONTH) with plannumber 6 puts prepositivedate six months
            // after appointdate. Calendar clamps the day, so the 31st plus one month lands on the
            // last day of a shorter month.
            Calendar prePositiveDate = Calendar.getInstance();
            prePositiveDate.setTime(appointDate);
            prePositiveDate.add(FIELD.get(planUnit), planNum);
            model.setValue("prepositivedate", prePositiveDate.getTime());
            this.getView().showSuccessNotification(ResManager.loadKDString("已更新\"预转正日期\"。", "NominatePlugin_10", "tdc-cadm-formplugin", new Object[0]));
        }
    }

    /**
     * For non-reappointment bills, the company follows the chosen admin org. For reappointment it
     * is left as copied from the tenure.
     */
    private void aAdminOrgChange() {
        // 拟任岗位管理单元
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 续任
        if (1472625044948646912L == appointTypeId) {
            return;
        }
        DynamicObject adminOrgDynamic = (DynamicObject) dataEntity.get("aadminorg");
        if (null == adminOrgDynamic) {
            getModel().setValue("acompany", null);
            return;
        }
        getModel().setValue("acompany", adminOrgDynamic.get("company"));
    }

    /**
     * Each changed row is handled by its own row index. A person source enables the referrer and
     * clears the department; a department source does the reverse; other values leave the row
     * alone.
     */
    private void recommendSourceChange(ChangeData[] changeSet) {
        Arrays.stream(changeSet).forEach(changeData -> {
            DynamicObject dataEntity = changeData.getDataEntity();
            String recommendSource = dataEntity.getString(RECOMMEND_SOURCE);
            int rowIndex = changeData.getRowIndex();
            if (RecommendSourceEnum.PERSON.getNumber().equals(recommendSource)) {
                getView().setEnable(Boolean.valueOf(false), rowIndex, new String[] {"muiltrecdept"});
                getView().setEnable(Boolean.valueOf(true), rowIndex, new String[] {"mulitreferrer"});
                getModel().setValue("muiltrecdept", null, rowIndex);
            }
            if (RecommendSourceEnum.DEPT.getNumber().equals(recommendSource)) {
                getView().setEnable(Boolean.valueOf(false), rowIndex, new String[] {"mulitreferrer"});
                getView().setEnable(Boolean.valueOf(true), rowIndex, new String[] {"muiltrecdept"});
                getModel().setValue("mulitreferrer", null, rowIndex);
            }
        });
    }

    /**
     * Ignored for reappointment, where positiontype is locked. An empty type resets the whole
     * appointment section. A new type clears the pickers, the org and the position class, so no
     * value from the previous type remains.
     */
    private void positionTypeChange(PropertyChangedArgs args) {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 续任
        boolean appointType =  1472625044948646912L == appointTypeId;
        if (appointType) {
            return;
        }
        ChangeData changeData = args.getChangeSet()[0];
        String newValue = (String)changeData.getNewValue();
        if (HRStringUtils.isEmpty(newValue)) {
            resetAppointInfo();
            return;
        }
        // 岗位类型不为空，清空依赖的岗位、职位、标准岗位、管理单元、岗位分类
        getModel().setValue("aposition", null);
        getModel().setValue("ajob", null);
        getModel().setValue("astandardposition", null);
        getModel().setValue("aadminorg", null);
        getModel().setValue("positionclass", null);
        // The position type locks aadminorg and makes it optional, because aPositionChanged takes
        // it from the position. The job and standard position types leave it to the user and
        // require it.
        if (PositionTypeEnum.POSITION.getNumber().equals(newValue)) {
            getView().setEnable(Boolean.valueOf(false), new String[]{"aadminorg"});
            setMustInput("aadminorg", false);
            this.getView().setVisible(Boolean.FALSE, new String[]{"ajob", "astandardposition"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"aposition"});
            this.setMustInput("aposition", Boolean.TRUE);
            this.setMustInput("ajob", Boolean.FALSE);
            this.setMustInput("astandardposition", Boolean.FALSE);
        } else if (PositionTypeEnum.JOB.getNumber().equals(newValue)) {
            getView().setEnable(Boolean.valueOf(true), new String[]{"aadminorg"});
            setMustInput("aadminorg", true);
            this.getView().setVisible(Boolean.FALSE, new String[]{"aposition", "astandardposition"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"ajob"});
            this.setMustInput("ajob", Boolean.TRUE);
            this.setMustInput("aposition", Boolean.FALSE);
            this.setMustInput("astandardposition", Boolean.FALSE);
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(newValue)) {
            getView().setEnable(Boolean.valueOf(true), new String[]{"aadminorg"});
            setMustInput("aadminorg", true);
            this.getView().setVisible(Boolean.FALSE, new String[]{"ajob", "aposition"});
            this.getView().setVisible(Boolean.TRUE, new String[]{"astandardposition"});
            this.setMustInput("astandardposition", Boolean.TRUE);
            this.setMustInput("aposition", Boolean.FALSE);
            this.setMustInput("ajob", Boolean.FALSE);
        }
    }

    /**
     * The key must name a BasedataEdit control; the cast fails for any other control type.
     */
    private void setMustInput(String basedataEditKey, boolean ifMustInput) {
        BasedataEdit aPositionEdit = this.getControl(basedataEditKey);
        aPositionEdit.setMustInput(ifMustInput);
    }

    /**
     * Returns true, meaning the edited date must be cleared, only for reappointment with both
     * dates set, when dayAfter does not report appointdate as after appointenddate. In every other
     * case it returns false.
     */
    private boolean compareDate() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Date appointDate = dataEntity.getDate("appointdate");
        Date appointEndDate = dataEntity.getDate("appointenddate");
        if (appointDate == null || appointEndDate == null) {
            return false;
        }
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 续任类型时进行控制，非续任时不校验
        boolean isReappointment =  1472625044948646912L == appointTypeId;
        if (isReappointment) {
            return !HRDateTimeUtils.dayAfter(appointDate, appointEndDate);
        }
        return false;
    }

    /**
     * 任职类型发生变更，需要变更对应的控制项目
     */
    private void appointTypeChanged(PropertyChangedArgs args) {
        // A cleared appointment type resets the form to the default layout. Otherwise the old and
        // new values in the change set decide what happens.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 没有选任命类型时，恢复非续任状态
        if (appointTypeId == 0L) {
            // 清空所有值
            resetAppointInfo();
            return;
        }
        ChangeData changeData = args.getChangeSet()[0];
        DynamicObject newValue = (DynamicObject)changeData.getNewValue();
        DynamicObject oldValue = (DynamicObject)changeData.getOldValue();

        // True when the new type is the reappointment type.
        boolean reappointToContinue =  1472625044948646912L
                == HRDyObjectPropUtil.getId(newValue) ;
        // True when the previous type was the reappointment type; this case is checked first, so
        // leaving reappointment always resets.
        boolean continueToReappoint =  1472625044948646912L
                == HRDyObjectPropUtil.getId(oldValue);

        DateEdit dateEdit = this.getControl("appointenddate");
        if (continueToReappoint) {
            // 续任转非续任
            resetAppointInfo();
        } else if (reappointToContinue) {
            // Fields are cleared before the reappointment layout is applied, so no position from
            // the previous type carries over.
            commonClean();
            // 非续任转续任
            // 拟任岗位 必填
            TextEdit textEdit = this.getControl("awillposition");
            textEdit.setMustInput(true);

            ComboEdit positionTypeEdit = this.getControl("positiontype");
            positionTypeEdit.setMustInput(false);
            ComboEdit primaryEdit = this.getControl("isprimappoint");
            primaryEdit.setMustInput(false);
            // 拟免任期结束日期必录
            dateEdit.setMustInput(true);
            // 管理单元非必录
            BasedataEdit basedataEdit = this.getControl("aadminorg");
            basedataEdit.setMustInput(false);
            // 是否主任职、岗位类型、管理单元、免任岗位控件不可编辑
            this.getView().setEnable(Boolean.valueOf(false), new String[]{"isprimappoint", "positiontype", "aadminorg", "dpositioncontrol"});
            // 续任时显示拟任岗位控件
            this.getView().setVisible(true, new String[]{A_POSITION_CONTROL});
            this.getView().setVisible(false, new String[]{"aposition", "ajob", "astandardposition", DPOSITION_VERTOR_AP});
            // 岗位分类非必录
            setMustInput("positionclass", false);
        } else {
            // 隐藏续任控件
            this.getView().setVisible(false, new String[]{A_POSITION_CONTROL});

            this.getModel().setValue("isprimappoint", "1");
            // 非续任时岗位上的矢量按钮显示
            this.getView().setVisible(true, new String[]{DPOSITION_VERTOR_AP});

        }
    }

    /**
     * Outside reappointment, the admin org follows the chosen position and is cleared when the
     * position is cleared.
     */
    private void aPositionChanged() {
        // 拟任岗位
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        // 续任
        if (1472625044948646912L == appointTypeId) {
            return;
        }
        DynamicObject aPosition = dataEntity.getDynamicObject("aposition");
        if (HRObjectUtils.isEmpty(aPosition)) {
            this.getModel().setValue("aadminorg", null);
            return;
        }
        DynamicObject adminorg = aPosition.getDynamicObject("adminorg");
        this.getModel().setValue("aadminorg", adminorg);
    }

    private void brewBillChanged(PropertyChangedArgs args) {
        // A cleared selection bill clears the comment and leaves the match page as it is.
        Object newValue = args.getChangeSet()[0].getNewValue();
        if (newValue == null) {
            setBrewBillRelatedField(null);
            return;
        }
        // Read from the model instead of the change set; the check above has shown the new value
        // is not null.
        long brewBillId = ((DynamicObject) this.getModel().getValue("brewingbill")).getLong("id");
        // 拿到甄选单id去缓存找
        String brewBillMapStr = this.getView().getPageCache().get(KEY_BREW_BILL_MAP);
        // Without the cached map from personOrPositionChanged, the comment is left unchanged and
        // the match page is not reloaded.
        if (HRStringUtils.isEmpty(brewBillMapStr)) {
            return;
        }
        // The cache holds a Base64 form of the id-to-bill map that personOrPositionChanged writes.
        Map<Long, DynamicObject> brewBillMap = (Map<Long, DynamicObject>)SerializationUtils.deSerializeFromBase64(brewBillMapStr);
        DynamicObject brewBill = brewBillMap.get(brewBillId);
        // 获取备注
        DynamicObject person = this.getModel().getDataEntity().getDynamicObject("person");
        Long personId = HRDyObjectPropUtil.getId(person);
        // The comment comes from the first entry row whose person id equals the form's person id;
        // if no row matches, the comment is set to null.
        Optional<DynamicObject> optionalPersonDy = brewBill
                .getDynamicObjectCollection("entryentity")
                .stream()
                .filter(entity -> personId.equals(HRDyObjectPropUtil.getId(entity.getDynamicObject("person"))))
                .findFirst();
        String brewComment = null;
        if (optionalPersonDy.isPresent()) {
            brewComment = optionalPersonDy.get().getString("brewcomment");
        }
        setBrewBillRelatedField(brewComment);
        // 加载匹配数据页面
        loadMatchDataPage();
    }

    private void setBrewBillRelatedField(String brewComment) {
        getModel().setValue("brewcomment", brewComment);
    }

    /**
     * 界面初始化及人员、拟任岗位变化时，查询甄选单并默认绑定
     */
    private void personOrPositionChanged() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        IPageCache pageCache = this.getView().getPageCache();
        DynamicObject person = dataEntity.getDynamicObject("person");
        DynamicObject position = dataEntity.getDynamicObject("aposition");
        DynamicObject job = dataEntity.getDynamicObject("ajob");
        DynamicObject standardPosition = dataEntity.getDynamicObject("astandardposition");
        String positionType = dataEntity.getString("positiontype");
        // No query runs unless both the person and the picker matching positiontype are set. Each
        // service query takes the person id, the picker's boid and the current user id.
        DynamicObject[] brewBills = new DynamicObject[0];
       if (PositionTypeEnum.POSITION.getNumber().equals(positionType) && position != null && person != null) {
            brewBills = nominateApplicationService.queryBrewBills(person.getLong("id"),
                    position.getLong("boid"), RequestContext.get().getCurrUserId());
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType) && job != null && person != null) {
            brewBills = nominateApplicationService.queryBrewBillsByJob(person.getLong("id"),
                    job.getLong("boid"), RequestContext.get().getCurrUserId());
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)
                && standardPosition != null
                && person != null) {
            brewBills = nominateApplicationService.queryBrewBillsByStandardPositon(person.getLong("id"),
                    standardPosition.getLong("boid"), RequestContext.get().getCurrUserId());
        }
        String defaultBrewBillId = MINUS_ONE;
        boolean positionTypeMatch = Boolean.TRUE;
        // Only the first bill counts. Its id becomes the default, and if its positiontype differs
        // from the form's, or the form has none, the result is treated as no match.
        boolean hasOneBrewBill = brewBills != null && brewBills.length > 0 && brewBills[0] != null;
        if (hasOneBrewBill) {
            defaultBrewBillId = brewBills[0].getString("id");
            if (HRStringUtils.isBlank(positionType) ||
                    !positionType.equals(brewBills[0].getString("positiontype"))) {
                positionTypeMatch = Boolean.FALSE;
            }
        }

        // The default id, or "-1", is cached even when no bill gets bound.
        pageCache.put(KEY_DEFAULT_BREW_BILL_ID, defaultBrewBillId);
        if (hasOneBrewBill && positionTypeMatch) {
            // 存在岗位类型一致的甄选单时，默认绑定第一张
            getView().setVisible(Boolean.TRUE, new String[]{FLEX_POSITIONBREW});
            // Every returned bill is cached by id, so brewBillChanged can read its entry rows
            // without a new query.
            Map<Long, DynamicObject> brewBillMap = Stream.of(brewBills)
                    .collect(Collectors.toMap(dynObj -> dynObj.getLong("id"), Function.identity()));
            pageCache.put(KEY_BREW_BILL_MAP, SerializationUtils.serializeToBase64(brewBillMap));
            long brewBillId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("brewingbill"));
            List<Long> brewBillIds = new ArrayList<>(brewBillMap.keySet());
            // A bound bill that is among the results is kept. A bound bill outside them, or no
            // binding (id 0), is replaced with the first result.
            if (!MINUS_ONE.equals(defaultBrewBillId) && !brewBillIds.contains(brewBillId)) {
                this.getModel().setValue("brewingbill", defaultBrewBillId);
            }
            // 加载匹配数据页面
            loadMatchDataPage();
        } else {
            // With no usable bill, the binding, the panel and the cached map are all cleared.
            getModel().setValue("brewingbill", null);
            getView().setVisible(Boolean.FALSE, new String[]{FLEX_POSITIONBREW});
            pageCache.remove(KEY_BREW_BILL_MAP);
        }
    }

    /**
     * 变更任命类型为续任时，根据甄选单带出任职信息
     */
    private void setRepeatSuit() {
        // Called right after appointTypeChanged. It needs the cadm_brewbill open parameter, an
        // employee and a person; if any of these is missing, it logs and stops without changing
        // fields.
        logger.info(" setRepeatSuit switch appointType  start");
        DynamicObject dataEntity = this.getModel().getDataEntity();
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        boolean appointType =  1472625044948646912L == appointTypeId;
        if (!appointType) {
            return;
        }
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String brewIdStr = (String) formShowParameter.getCustomParam("cadm_brewbill");
        if (HRStringUtils.isBlank(brewIdStr)) {
            logger.error("setRepeatSuit  switch appointType to repeat but brewId is empty");
            return;
        }
        DynamicObject employee = (DynamicObject)getModel().getValue("employee");
        if (null == employee) {
            logger.error("setRepeatSuit  switch appointType to repeat but employee is empty");
            return;
        }
        Long employeeId = HRDyObjectPropUtil.getId(employee);
        DynamicObject person = dataEntity.getDynamicObject("person");
        if (null == person) {
            logger.error("setRepeatSuit  switch appointType to repeat but person is empty");
            return;
        }
        DynamicObject brew = nominateApplicationService.queryBrewById(
                Long.parseLong(brewIdStr), person.getLong("id"), RequestContext.get().getCurrUserId());
        // A null result means the selection bill could not be read for this person and user, so
        // nothing changes.
        if (null == brew) {
            return;
        }
        String positionType = brew.getString("positiontype");
        logger.info("setRepeatSuit  switch appointType to repeat brew positionType {}",
                positionType);
        // The tenure filter uses the selection bill's own position type and the boid of its
        // position, job or standard post. A type outside the three leaves the filter null and
        // stops the method.
        QFilter filter = null;
        // 根据岗位类型以及岗位得到任职
       if (PositionTypeEnum.POSITION.getNumber().equals(positionType)) {
            DynamicObject brewPosition = brew.getDynamicObject("brewposition");
            filter = new QFilter("position", "=", brewPosition.getLong("boid"));
        } else if (PositionTypeEnum.JOB.getNumber().equals(positionType)) {
            DynamicObject brewJob = brew.getDynamicObject("brewjob");
            filter = new QFilter("job", "=", brewJob.getLong("boid"));
        } else if (PositionTypeEnum.STANDER_POSITION.getNumber().equals(positionType)) {
            DynamicObject brewStandardPosition = brew.getDynamicObject("brewstandardposition");
            filter = new QFilter("standardpost", "=", brewStandardPosition.getLong("boid"));
        }
        if (null == filter) {
            logger.error("setRepeatSuit  switch appointType to repeat but filter is null ");
            return;
        }
        // Looks up this employee's tenures that are not in leave status and match the type and
        // position, newest first by createtime.
        DynamicObject[] dynamicObjects = tenureApplicationService.queryEmployeeTenureData(
                "position,job,standardpost,apositiontype,id",
                new QFilter[]{new QFilter("employee", "=", employeeId),
                        new QFilter("tenurestatus", "!=", TenureStatusEnum.LEAVE.getNumber()),
                        new QFilter("apositiontype", "=", positionType),
                        filter}, "createtime desc");
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            // 清空甄选信息
            getModel().setValue("brewingbill", null);
            getView().setVisible(Boolean.FALSE, new String[]{FLEX_POSITIONBREW});
            logger.error("setRepeatSuit  switch appointType to repeat but get tenure is null by " +
                            "employee {} ,filter {}", employeeId, filter);
            return;
        }
        // The newest tenure becomes the appointment tenure, and then the selection bill from the
        // open parameter is bound.
        DynamicObject tenure = dynamicObjects[0];
        // 将任职信息赋值到拟任任职
        getModel().setValue("atenure", HRDyObjectPropUtil.getId(tenure));
        getModel().setValue("brewingbill", Long.parseLong(brewIdStr));
    }

    /**
     * 提名人员字段值变更
     */
    private void afterSetValByDepempChanged() {

        IDataModel model = this.getModel();
        DynamicObject depEmp = (DynamicObject) model.getValue("depemp");
        // Clearing depemp leaves employee, person and the former-position fields unchanged here.
        if (depEmp == null) {
            return;
        }
        DynamicObject person = depEmp.getDynamicObject("person");
        DynamicObject employee = depEmp.getDynamicObject("employee");
        DynamicObject cmpEmp = depEmp.getDynamicObject("cmpemp");

        // 设置员工、人员字段值
        model.setValue("employee", employee);
        model.setValue("person", person);
        model.setValue("cmpemp", cmpEmp);

        // 初始化现职组织信息
        Map<String, Object> primaryEmpposorgrel = ExternalDataService.queryPrimaryEmpposorgrel(person.getLong("id"));
        // Values are read by column alias. A missing key gives null and clears the matching field,
        // and a present value must be a Long for the cast to succeed.
        Long companyId = (Long) primaryEmpposorgrel.get("company_id");
        Long adminOrgId = (Long) primaryEmpposorgrel.get("adminorg_id");
        Long positionId = (Long) primaryEmpposorgrel.get("position_id");
        Long jobId = (Long) primaryEmpposorgrel.get("job_id");
        Long standardpostId = (Long) primaryEmpposorgrel.get("stdposition_id");
        model.setValue("bpositionhis", positionId);
        model.setValue("bjobhis", jobId);
        model.setValue("badminorghis", adminOrgId);
        model.setValue("bcompanyhis", companyId);
        model.setValue("bstandardpositionhis", standardpostId);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldName = beforeF7SelectEvent.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // atenure pickers are filtered only for reappointment, and dismisstenure pickers only for
        // other types. Both are limited to the employee's assume or probation tenures.
        long appointTypeId = HRDyObjectPropUtil.getId(dataEntity.getDynamicObject("appointtype"));
        if ("atenure".equals(fieldName)
                && 1472625044948646912L == appointTypeId) {
            setTenureClickValueFilter(beforeF7SelectEvent);
        }
        if ("dismisstenure".equals(fieldName)
                && 1472625044948646912L != appointTypeId) {
            setTenureClickValueFilter(beforeF7SelectEvent);
        }
        if ("aposition".equals(fieldName)) {
            // 排除员工未离任任职中的岗位
            DynamicObject[] tenures = tenureApplicationService.queryNonLeaveDataByEmployee(
                    "position", dataEntity.getLong("employee.id"));
            List<Long> positionIds = Arrays.stream(tenures)
                    .map(tenure -> tenure.getLong("position.id"))
                    .collect(Collectors.toList());
            QFilter idFilter = new QFilter("id", "not in", positionIds);
            beforeF7SelectEvent.addCustomQFilter(idFilter);
            // 只取管理类岗位
            QFilter isManagerFilter = new QFilter("positiontype.ismanagetype", "=", "1");
            beforeF7SelectEvent.addCustomQFilter(isManagerFilter);
        }
        if ("ajob".equals(fieldName)) {
            DynamicObject[] tenures = tenureApplicationService.queryNonLeaveDataByEmployee(
                    "job", dataEntity.getLong("employee.id"));
            List<Long> jobIds = Arrays.stream(tenures)
                    .map(tenure -> tenure.getLong("job.id"))
                    .collect(Collectors.toList());
            QFilter idFilter = new QFilter("id", "not in", jobIds);
            beforeF7SelectEvent.addCustomQFilter(idFilter);
            // 按标准职位序列过滤
            QFilter isManagerFilter = new QFilter("jobseq.standardjobseq.id", "=", 1010L);
            beforeF7SelectEvent.addCustomQFilter(isManagerFilter);
        }
        if ("astandardposition".equals(fieldName)) {
            DynamicObject[] tenures = tenureApplicationService.queryNonLeaveDataByEmployee(
                    "standardpost", dataEntity.getLong("employee.id"));
            List<Long> standardPositionIds = Arrays.stream(tenures)
                    .map(tenure -> tenure.getLong("standardpost.id"))
                    .collect(Collectors.toList());
            QFilter idFilter = new QFilter("id", "not in", standardPositionIds);
            beforeF7SelectEvent.addCustomQFilter(idFilter);
            // Like positions, standard positions the employee already holds are excluded, and only
            // management types remain.
            QFilter isManagerFilter = new QFilter("positiontype.ismanagetype", "=", "1");
            // 只取管理类标准岗位
            beforeF7SelectEvent.addCustomQFilter(isManagerFilter);
        }
    }

    /**
     * Adds filters to the event's own filter list: tenures of this form's employee whose status is
     * assume or probation.
     */
    private void setTenureClickValueFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 过滤：当前员工且任职状态为任职中/试用期
        beforeF7SelectEvent.getCustomQFilters().add(
                new QFilter("employee.id", "=", this.getModel().getDataEntity().getLong("employee.id")));
        List<String> statusList = new ArrayList<>();
        statusList.add(TenureStatusEnum.ASSUME.getNumber());
        statusList.add(TenureStatusEnum.PROBATION.getNumber());
        beforeF7SelectEvent.getCustomQFilters().add(new QFilter("tenurestatus", "in", statusList));
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);

        // Click listeners route the two vector icons to click(). The F7 listeners route the
        // position class and the three position pickers to beforeF7Select.
        Vector dPosition = this.getControl(DPOSITION_VERTOR_AP);
        dPosition.addClickListener(this);
        Vector aPositionVector = this.getControl(APOSITION_VECTOR_AP);
        aPositionVector.addClickListener(this);
        // 岗位分类
        BasedataEdit basedataEdit = this.getControl("positionclass");
        basedataEdit.addBeforeF7SelectListener(this);

        BasedataEdit aPosition = this.getControl("aposition");
        aPosition.addBeforeF7SelectListener(this);
        BasedataEdit aJob = this.getControl("ajob");
        aJob.addBeforeF7SelectListener(this);
        BasedataEdit aStandardPosition = this.getControl("astandardposition");
        aStandardPosition.addBeforeF7SelectListener(this);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        // 选择任免岗位对应的任职
        if (DPOSITION_VERTOR_AP.equals(source.getKey())
                || APOSITION_VECTOR_AP.equals(source.getKey())) {
            // The shared service opens the tenure picker under the icon's key, and closedCallBack
            // later receives its result under the same key.
            nominateCommonFormService.openEffectTenureWindowAfterClick(getView(), source.getKey(), this);
        }

    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Sets the caption before the form opens. New bills take it from their open parameters;
        // existing bills take it from the stored apply type and person name.
        BillShowParameter billShowParameter = (BillShowParameter)e.getSource();
        OperationStatus operationStatus = billShowParameter.getStatus();
        String applyType = (String)billShowParameter.getCustomParam("applytype");

        String depEmpId = (String)billShowParameter.getCustomParam("depemp");
        // 新增
        if (OperationStatus.ADDNEW.equals(operationStatus)) {
            // A depemp parameter, from a selection-message launch, also gets the nomination
            // caption even without "tblnew".
            if (HRStringUtils.equals(applyType, "tblnew") || HRStringUtils.isNotEmpty(depEmpId)) {
                String caption = ResManager.loadKDString("新增任命提名", "NominatePlugin_12", "tdc-cadm-formplugin", new Object[0]);
                billShowParameter.setCaption(caption);
            }
            if (HRStringUtils.equals(applyType, "tblquicknew")) {
                String caption = ResManager.loadKDString("新增快速任命", "NominatePlugin_13", "tdc-cadm-formplugin", new Object[0]);
                billShowParameter.setCaption(caption);
            }
            return;
        }


        // 查看或编辑
        long pkId = Long.parseLong(billShowParameter.getPkId().toString());
        // The pk is parsed from its string form, so it must be numeric. For example, a fast bill
        // whose person is named N gets the caption 快速任命-N.
        DynamicObject nominateBill = nominateApplicationService.queryNominateBillById("applytype,person", pkId);
        String applyTypeInDb = nominateBill.getString("applytype");
        if (HRStringUtils.equals(applyTypeInDb, ApplyTypeEnum.NORMAL.getVal())) {
            String caption = ResManager.loadKDString("任命提名-{0}", "NominatePlugin_14", "tdc-cadm-formplugin", new Object[]{nominateBill.getString("person.name")});
            billShowParameter.setCaption(caption);

        }
        if (HRStringUtils.equals(applyTypeInDb, ApplyTypeEnum.FAST.getVal())) {
            String caption = ResManager.loadKDString("快速任命-{0}", "NominatePlugin_15", "tdc-cadm-formplugin", new Object[]{nominateBill.getString("person.name")});
            billShowParameter.setCaption(caption);
        }
    }

}
