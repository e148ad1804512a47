/*
 * Drives the cadre resume edit form. On open it sets the caption from the person's name. After
 * binding it fills header labels, service-length text and per-row end-date display fields, and it
 * hides empty values. Each entry row has a "to now" checkbox, a display end date and a stored end
 * date, which stay in step through propertyChanged, the page cache (keyed by primary key, field
 * and row) and a final copy on save. Spouse values are cached and restored in the page cache as
 * marriage status changes. Tip popups, get-new-data pickers and the print form all return through
 * closedCallBack, and confirmed overwrites and deletes go through confirmCallBack.
 */
package kd.tdc.cadm.formplugin.web.resume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.AfterShowTipsEvent;
import kd.bos.form.control.events.BeforeShowTipsEvent;
import kd.bos.form.control.events.TipsListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.CadreResumeApplicationService;
import kd.tdc.cadm.bussiness.formservice.CadmFormService;
import kd.tdc.cadm.formplugin.web.formservice.CadreResumeCommonService;
import kd.tdc.cadm.formplugin.web.formservice.PrintFormService;

/**
 * 干部履历填写
 */
public class CadreResumePlugin extends HRCoreBaseBillEdit implements TipsListener {

    /**
     * Only used to log parse errors for the fixed max end date and for end dates read back from
     * the page cache.
     */
    private static final Log LOG = LogFactory.getLog(CadreResumePlugin.class);
    /**
     * 权限点id
     */
    private static final String VIEW_LIMIT = "47150e89000000ac";
    /**
     * 填写说明
     */
    private static final String LOOK_INSTRUCTION = "lookeditdesc";
    /**
     * 配偶选项集
     */
    private static final String WIFE_FLEX = "sflex";

    /**
     * Compared with the message box result value in confirmCallBack, so only the OK answer applies
     * a change.
     */
    private static final String YES = "Yes";
    /**
     * 更新档案弹窗
     */
    private static final String USE_NEW_DATA = "usenewdata";
    /**
     * Close-callback action id set on the tips popup in beforeShowTips. closedCallBack caches that
     * popup's return data and then asks for confirmation under USE_NEW_DATA.
     */
    private static final String USE_NEW_DATA_BEFORE = "usenewdatabefore";

    /**
     * These three operate keys are also the keys of mapping. afterDoOperation opens a picker for
     * each one, and closedCallBack uses the same key to pick which entry and field list to
     * overwrite.
     */
    private static final String LEARN_GET_NEWDATA = "learngetnewdata";

    private static final String WORK_GET_NEWDATA = "workgetnewdata";

    private static final String FAMILY_GET_NEWDATA = "familygetnewdata";

    /**
     * Entry keys used to read the entry collections, to drive the common service's end-date
     * display and to receive rows from the get-new-data pickers.
     */
    private static final String LEARN_ENTRY = "learnentryentity";

    private static final String WORK_ENTRY = "workentryentity";

    private static final String FAMILY_ENTRY = "familyentryentity";

    /**
     * Used both as an operate key and as the close-callback action id of the print form.
     * beforeDoOperation deletes empty rows for it, afterDoOperation opens the print window, and
     * closedCallBack previews the returned file.
     */
    private static final String PRINT = "formprint";

    /**
     * Per-row checkbox. When it is ticked, the stored end date holds the fixed max end date and
     * the display cell is locked and emptied.
     */
    private static final String WORK_TONOW_SELECT = "worktonowselect";

    /**
     * 至展示字段
     */
    private static final String WORK_ENDDATE_SHOW = "enddateshow";

    /**
     * Stored end date. It differs from WORK_ENDDATE_SHOW while "to now" is ticked, and save copies
     * the display value back into it.
     */
    private static final String WORK_ENDDATE = "enddate";

    private static final String LEARN_TONOW_SELECT = "learntonowselect";

    /**
     * Learning-entry counterparts of the work end-date keys. They are used the same way, through
     * the same helper methods.
     */
    private static final String GRADUATION_DATE_SHOW = "gradutiondateshow";

    private static final String GRADUATION_DATE = "gradutiondate";

    /**
     * Keys read from the first map in the superior list returned for the primary employment id.
     */
    private static final String SUPERIOR_NAME = "superior.name";

    private static final String SUPERIOR_HEADSCULPTURE = "superior.headsculpture";

    /**
     * Static and reassigned by every constructor call. registerListener and setTips walk each list
     * and cast its controls to TextEdit, DateEdit or BasedataEdit, so a key must sit in the list
     * that matches its control type.
     */
    private static List<String> TEXT_TIPS_LIST;

    private static List<String> DATE_TIPS_LIST;

    private static List<String> BASEDATA_TIPS_LIST;

    /**
     * Passed to setAnchorItems in beforeBindData to build the anchor control "anchorcontrolap"
     * from these keys and captions.
     */
    private final Map<String, String> anchorMap = Maps.newLinkedHashMap();

    /**
     * Confirm-callback ids, each built as an entry key plus "delete". beforeDeleteRow builds the
     * same id from the entry name, and confirmCallBack only re-invokes the operation for ids in
     * this list.
     */
    public static List<String> DELETE_BTN_LIST;

    /**
     * Fetched once when the class loads and shared by every plugin instance.
     */
    private static final CadreResumeCommonService CADRE_RESUME_COMMON_SERVICE = ServiceFactory.getService(CadreResumeCommonService.class);
    private static final CadmFormService cadmFormService = ServiceFactory.getService(CadmFormService.class);

    private static final PrintFormService PRINT_FORM_SERVICE = ServiceFactory.getService(PrintFormService.class);

    private static final CadreResumeApplicationService CADRE_RESUME_APPLICATION_SERVICE = ServiceFactory.getService(CadreResumeApplicationService.class);

    /**
     * Each value is "formId,entryKey" and is split on the comma in afterDoOperation; for example
     * learngetnewdata gives "cadm_resumelearn" and "learnentryentity".
     */
    private final Map<String, String> mapping = Maps.newHashMap();

    public CadreResumePlugin() {
        // Each new plugin instance rebuilds these shared static lists and fills its own maps.
        // anchorMap is linked, so its insertion order here is the order of the anchor items, and
        // putting an existing key again keeps its place.
        DELETE_BTN_LIST = Lists.newArrayList("learnentryentitydelete", "workentryentitydelete",
                "entryentitydelete", "familyentryentitydelete", "cadresocialreentryentitydelete");

        anchorMap.put("headflex", ResManager.loadKDString("基本信息","CadreResumePlugin_0","tdc-cadm-formplugin"));
        anchorMap.put("personinfoanchor", ResManager.loadKDString("个人基本情况","CadreResumePlugin_1","tdc-cadm-formplugin"));
        anchorMap.put("learnresume", ResManager.loadKDString("学习简历", "CadreResumePlugin_2", "tdc-cadm-formplugin"));
        anchorMap.put("workresume", ResManager.loadKDString("工作经历", "CadreResumePlugin_3", "tdc-cadm-formplugin"));
        anchorMap.put("advconap", ResManager.loadKDString("当选会议、党派代表、委员情况", "CadreResumePlugin_4", "tdc-cadm-formplugin"));
        anchorMap.put("labelap", ResManager.loadKDString("家庭成员", "CadreResumePlugin_5", "tdc-cadm-formplugin"));
        anchorMap.put("advconap1", ResManager.loadKDString("重要社会关系情况", "CadreResumePlugin_6", "tdc-cadm-formplugin"));
        anchorMap.put("advconap2", ResManager.loadKDString("其他需要说明的情况", "CadreResumePlugin_7", "tdc-cadm-formplugin"));
        anchorMap.put("signatureinfo", ResManager.loadKDString("履历签名和日期信息", "CadreResumePlugin_8", "tdc-cadm-formplugin"));

        // "sname" is the spouse name field. setTips only adds its tip when isGetMarried is true,
        // and marryChange adds or hides that tip later.
        TEXT_TIPS_LIST = Lists.newArrayList("workunit","position", "formername", "nativeplace", "birthplace", "idnumber",
                "ftdegree", "ftcollegedeptmajor", "inservicedegree", "iscollegedeptmajor", "workunitposition", "firstworktimeunit",
                "dutytitle", "religion", "langskill", "sname"
        );

        DATE_TIPS_LIST = Lists.newArrayList("birthday");

        BASEDATA_TIPS_LIST = Lists.newArrayList("folk", "marriagestatus", "healthstatus");

        //插入最新数据的字段
        mapping.put(LEARN_GET_NEWDATA, "cadm_resumelearn,learnentryentity");
        mapping.put(WORK_GET_NEWDATA, "cadm_resumework,workentryentity");
        mapping.put(FAMILY_GET_NEWDATA, "cadm_resumefamily,familyentryentity");

    }

    /**
     * Spouse fields saved as one serialized map by cacheWifeValue and restored by
     * getDataFromCache. Both walk this list, so a field added here is covered by both.
     */
    private static final List<String> WIFE_FIELD_LIST = Lists.newArrayList("sname", "sflok", "snativeplace", "sbirthday", "sjoinworktime",
            "spoliticalstatus", "sbirthplace", "sproftechposition", "seducation", "scollegedeptmajor", "sworkunitposition");

    /**
     * Loads the bill for the form's primary key through queryBills and reads the name of its
     * "person" reference. The caption becomes the localized default plus '-' plus that name, or
     * the default alone when there is no bill, no person or an empty name.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BillShowParameter billShowParameter = (BillShowParameter) e.getSource();
        long pkId = Long.parseLong(billShowParameter.getPkId().toString());
        DynamicObject[] dynamicObjects = CADRE_RESUME_APPLICATION_SERVICE.queryBills("person", Lists.newArrayList(pkId));
        String defaultCaption = ResManager.loadKDString("干部履历", "CadreResumePlugin_14", "tdc-cadm-formplugin");
        String name = "";
        if (null != dynamicObjects && dynamicObjects.length > 0) {
            DynamicObject person = dynamicObjects[0].getDynamicObject("person");
            if (null != person) {
                name = person.getString("name");
            }
        }
        String caption = HRStringUtils.isEmpty(name) ? defaultCaption : defaultCaption + '-' + name;
        billShowParameter.setCaption(caption);
    }

    /**
     * Anchors and tips are attached before data binding. The data-changed flag is then cleared so
     * these setup writes do not count as user edits.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        CADRE_RESUME_COMMON_SERVICE.setAnchorItems(anchorMap, this.getView(), "anchorcontrolap");
        this.setTips();
        this.getModel().setDataChanged(false);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        //设置工号
        String number = this.getModel().getDataEntity().getDynamicObject("person").getString("number");
        this.getModel().setValue("workno", number);

        this.setImmediateSuperior();
        this.viewStatusVisible();
        //设置服务时长显示
        this.setLenLab();
        /* 学习简历中是否为至今的控制 */
        CADRE_RESUME_COMMON_SERVICE.showOrHideEndDate(this.getView(), LEARN_ENTRY, GRADUATION_DATE, GRADUATION_DATE_SHOW, LEARN_TONOW_SELECT);
        /* 工作简历中是否为至今的控制 */
        CADRE_RESUME_COMMON_SERVICE.showOrHideEndDate(this.getView(), WORK_ENTRY, WORK_ENDDATE, WORK_ENDDATE_SHOW, WORK_TONOW_SELECT);
        this.wifeTipsHideOrPerformance();
        //任职单位及职位展示
        this.getModel().setValue("company",this.getModel().getValue("workunit"));
        this.getModel().setValue("positionlabel",this.getModel().getValue("position"));
        hideNotValueLabel();
        this.getModel().setDataChanged(false);
    }

    /**
     * 隐藏掉未填写的头像面板
     * @return 无
     */
    private void hideNotValueLabel() {
        // The two labor relation fields are checked on the employee reference rather than on a
        // model field value, so they do not go through setLabelVisible.
        this.getView().setVisible(null != ((DynamicObject) this.getModel().getValue("employee")).getDynamicObject("laborreltype"), "laborreltype");
        this.getView().setVisible(null != ((DynamicObject) this.getModel().getValue("employee")).getDynamicObject("laborrelstatus"), "laborrelstatus");
        this.setLabelVisible("poststatus", "poststatus");
        this.setLabelVisible("cadrecategory", "cadrecategory");
        this.setLabelVisible("gendervector","gender");
        this.setLabelVisible("companyvectorap","company");
        this.setLabelVisible("adminorgvectorap","adminorg");
        this.setLabelVisible("positionnamevector","positionlabel");
    }

    /**
     * 根据值是否展示隐藏label对应的value.不通用的要写方法
     * @param labelKey label标签
     * @param valueKey value字段
     * @return 无
     */
    private void setLabelVisible(String labelKey, String valueKey) {
        Object laborType = this.getModel().getValue(valueKey);
        this.getView().setVisible(null != laborType && HRStringUtils.isNotEmpty(laborType.toString()), labelKey);
        if(!labelKey.equals(valueKey)){
            this.getView().setVisible(null != laborType && HRStringUtils.isNotEmpty(laborType.toString()), valueKey);
        }
    }
    /**
     * 配偶开启的时候隐藏掉提示信息，未开启的时候显示出提示信息。
     * 性能优化下。 只能用在填写的时候隐藏。
     * 展示需要重新全量加载了
     *
     * @return 无
     */
    private void wifeTipsHideOrPerformance() {
        DynamicObject marriageStatus = (DynamicObject) this.getModel().getValue("marriagestatus");
        if (null == marriageStatus) {
            this.getView().setVisible(false, "wifetip");
            return;
        }
        long marriageStatusId = HRDyObjectPropUtil.getId(marriageStatus);
        if (1010L == marriageStatusId) {
            this.getView().setVisible(true, "wifetip");
        } else {
            this.getView().setVisible(false, "wifetip");
        }
    }

    /* 设置长度显示 */
    private void setLenLab() {
        Object entServiceLenObj = this.getModel().getValue("entservicelen");
        this.setLenCommon(entServiceLenObj, "entservicelenstr");
        Object serviceLen = this.getModel().getValue("servicelen");
        this.setLenCommon(serviceLen, "servicelenstr");
        Object managerLenObj = this.getModel().getValue("manpostservicelen");
        this.setLenCommon(managerLenObj, "manpostservicelenstr");
    }

    /**
     * A null value shows "-". Otherwise the value is rounded to one decimal with HALF_UP and put
     * into the localized year template. For example, 3.25 becomes "3.3" and 3.24 becomes "3.2".
     * The value's toString must be a plain decimal for the BigDecimal constructor.
     */
    private void setLenCommon(Object len, String key) {
        if (null == len) {
            this.getModel().setValue(key, "-");
            return;
        }
        BigDecimal bigDecimal = new BigDecimal(len.toString());
        BigDecimal resultDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
        String result = ResManager.loadKDString("{0}年","CadreResumePlugin_12","tdc-cadm-formplugin",resultDecimal.toString());
        this.getModel().setValue(key, result);
    }

    /**
     *查看模式下的隐藏按钮
     */
    private void viewStatusVisible() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if (OperationStatus.VIEW.getValue() != status.getValue()) {
            return;
        }
        List<String> btnList = Lists.newArrayList(
                //学习简历 新增行、删除行、上移、下移、
                "learnaddnewentry", "learndeleteentry", "moveentryup", "moveentrydown",
                //工作经历 新增行、删除行、上移、下移、
                "workaddentry", "workdelete", "workmoveentryup", "workmoveentrydown",
                //当选会议 新增行、删除行、上移、下移、
                "addparyentry", "partydeleteentry", "partymoveentryup","partymoveentrydown",
                //家庭成员 新增行、删除行、上移、下移、
                "familyaddnewentry", "familydeleteentry", "familymoveentryup", "familymoveentrydown",
                //社会关系 新增行、删除行、上移、下移、
                "socialaddnewentry", "socialdeleteentry", "socialmoveentryup", "socialmoveentrydown",
                //查看详情工具栏
                "advcontoolbarap2");
        this.getView().setVisible(false, btnList.toArray(new String[0]));

    }

    /**
     * Marriage, workunit and position changes read only the first ChangeData. toNowChange gets the
     * whole set because entry-cell changes can span several rows.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String changeField = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        ChangeData changeData = changeSet[0];
        /* 配偶信息显示隐藏 */
        if ("marriagestatus".equals(changeField)) {
            this.marryChange(changeData);
        }
        /* 学习、工作经历中至今的逻辑 */
        this.toNowChange(changeSet, changeField);
        if (changeField.equals("idnumber")) {
            this.idNumberChange();
        }
        // On a workunit or position change, the mirrored label field is marked not changed, and
        // its container is shown only when the new value is non-null. A cleared value does not
        // hide it here.
        if(changeField.equals("workunit")){
            cadmFormService.setPropertyNotDataChanged(this.getModel(),"company");
            if (changeData.getNewValue()!=null){
                this.getView().setVisible(true,"companyvectorap","company");
            }
        }
        if(changeField.equals("position")){
            cadmFormService.setPropertyNotDataChanged(this.getModel(),"positionlabel");
            if (changeData.getNewValue()!=null){
                this.getView().setVisible(true,"positionnamevector", "positionlabel");
            }
        }
    }

    /**
     * 身份证校验
     * @return 无
     */
    private void idNumberChange() {
        Object idNumber = this.getModel().getValue("idnumber");
        if(null == idNumber||HRStringUtils.isBlank(idNumber.toString())){
            return;
        }
        boolean isPass = ExternalDataService.validateIdNumber(idNumber.toString());
        if(!isPass){
            this.getView().showErrorNotification(ResManager.loadKDString("\"公民身份证号\"格式有误，请重新填写。","CadreResumePlugin_13","tdc-cadm-formplugin"));
        }
    }

    /**
     * 至今选项变化
     *
     * @param changeSet     变化数据
     * @param changeField   变化字段
     * @return 无
     */
    private void toNowChange(ChangeData[] changeSet, String changeField) {
        if (WORK_TONOW_SELECT.equals(changeField)) {
            toNowSelectChange(changeSet, WORK_TONOW_SELECT, WORK_ENDDATE_SHOW, WORK_ENDDATE);
        }
        if (LEARN_TONOW_SELECT.equals(changeField)) {
            toNowSelectChange(changeSet, LEARN_TONOW_SELECT, GRADUATION_DATE_SHOW, GRADUATION_DATE);
        }
        if (WORK_ENDDATE_SHOW.equals(changeField)) {
            setEndDateShowNotDataChange(WORK_ENTRY, WORK_ENDDATE_SHOW, WORK_ENDDATE, changeSet);
            this.setEndDateValue(WORK_ENDDATE_SHOW, WORK_ENDDATE, WORK_TONOW_SELECT, changeSet);
        }
        if (GRADUATION_DATE_SHOW.equals(changeField)) {
            setEndDateShowNotDataChange(LEARN_ENTRY, GRADUATION_DATE_SHOW, GRADUATION_DATE, changeSet);
            this.setEndDateValue(GRADUATION_DATE_SHOW, GRADUATION_DATE, LEARN_TONOW_SELECT, changeSet);
        }
    }

    /**
     * 婚姻状况选项变化
     * @return 无
     */
    private void marryChange(ChangeData changeData) {
        DynamicObject newValue = (DynamicObject) changeData.getNewValue();
        DynamicObject oldValue = (DynamicObject) changeData.getOldValue();
        //非未婚
        if (null != newValue && newValue.getLong("id") != 1010L) {
            //显示配偶字段入值给model
            this.getDataFromCache();
            TextEdit textEdit = this.getControl("sname");
            textEdit.addTips(this.getTip());
            /* 隐藏提示信息 */
            this.getView().setVisible(false, "wifetip");
            //非1020状态时清除再婚勾选
            if(newValue.getLong("id")!=1020L) {
                Boolean repeatMarry = (Boolean)this.getModel().getValue("repeatmarry");
                if(repeatMarry) {
                    this.getModel().setValue("repeatmarry", false);
                }
            }
        } else {
            TextEdit textEdit = this.getControl("sname");
            textEdit.hideTips();
            Boolean repeatMarry = (Boolean)this.getModel().getValue("repeatmarry");
            //清除再婚勾选
            if(repeatMarry) {
                this.getModel().setValue("repeatmarry", false);
            }
            //显示配偶的填写说明
            this.getView().setVisible(true, "wifetip");
        }
        //缓存一把 配偶的信息
        if(null != oldValue&&oldValue.getLong("id")==1020L){
            this.cacheWifeValue();
        }
        //不论什么都更新配偶的选项集
        this.getView().updateView(WIFE_FLEX);
    }

    /**
     * 设置结束时间的展示字段不用触发数据改变
     *
     * @param entryName  分录标识
     * @param showField  结束时间展示字段
     * @param field      至今时间的实体字段
     * @param changeSet  变化数据
     * @return 无
     */
    private void setEndDateShowNotDataChange(String entryName, String showField, String field, ChangeData[] changeSet) {
        Arrays.stream(changeSet).forEach(changeData -> {
            int rowIndex = changeData.getRowIndex();
            Object date = this.getModel().getValue(field, rowIndex);
            Object dateShow = this.getModel().getValue(showField, rowIndex);
            boolean equals = (date == null && dateShow == null) || (date != null && date.equals(dateShow)) || (dateShow != null && dateShow.equals(date));
            if (equals) {
                cadmFormService.setEntryPropertyNotDataChangedByRow(this.getModel(), entryName, rowIndex, showField);
            }
        });
    }
    /**
     * Clears the dirty flag on the end-date and "to now" fields before closing, so changes made by
     * the to-now syncing alone are not counted as unsaved edits.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        cadmFormService.setPropertyNotDataChanged(this.getModel(),"gradutiondate","enddate","worktonowselect","learntonowselect");
    }

    /**
     * 设置结束日期的值
     *
     * @param showField  结束时间展示字段
     * @param endDateKey 结束时间实体字段
     * @param selectKey  至今选中字段
     * @param changeSet  变化数据
     */
    private void setEndDateValue(String showField, String endDateKey, String selectKey, ChangeData[] changeSet) {
        Arrays.stream(changeSet).forEach(changeData -> {
            DynamicObject dataEntity = changeData.getDataEntity();
            Date endDateShow = dataEntity.getDate(showField);
            Date endDate = dataEntity.getDate(endDateKey);
            int rowIndex = changeData.getRowIndex();
            //显示日期与原始日期相等不处理
            if (null != endDateShow && HRDateTimeUtils.dayEquals(endDateShow, endDate)) {
            } else if (null != endDateShow && !HRDateTimeUtils.dayEquals(endDateShow, endDate)) {
                Date newValue = (Date) changeData.getNewValue();
                this.getModel().setValue(endDateKey, newValue, rowIndex);
            } else {
                boolean select = (boolean) this.getModel().getValue(selectKey, rowIndex);
                if (select) {
                    IPageCache pageCache = this.getView().getPageCache();
                    Object endDateObj = this.getModel().getValue(endDateKey, rowIndex);
                    // The year check keeps the max end date itself out of the cache, so only a
                    // real earlier date can be restored. The key joins primary key, field and row;
                    // for example, pk 100, enddate and row 2 give "100enddate2".
                    if(null !=endDateObj&&!HRDateTimeUtils.format((Date) endDateObj, "yyyy").equals("2999")){
                        //缓存中存储的值格式化为 yyyy.MM.dd的格式。
                        String endDateStr = HRDateTimeUtils.format((Date) endDateObj, "yyyy.MM.dd");
                        String key = this.getModel().getDataEntity().getPkValue() + endDateKey + rowIndex;
                        //缓存起来
                        pageCache.put(key, endDateStr);
                    }

                    Date maxEndDate = null;
                    try {
                        maxEndDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
                    } catch (ParseException e) {
                        LOG.error("setEndDateValue parse max end date error ",e);
                    }
                    this.getModel().setValue(endDateKey, maxEndDate, rowIndex);
                } else {
                    this.getModel().setValue(endDateKey, null, rowIndex);
                }
            }
        });
    }

    /**
     * 至今方框勾选
     *
     * @param changeSet    变化数据
     * @param selectKey    勾选字段
     * @param lockShowKey  锁定日期字段
     * @param endDateKey   结束时间字段
     * @return 无
     */
    private void toNowSelectChange(ChangeData[] changeSet, String selectKey, String lockShowKey, String endDateKey) {
        Arrays.stream(changeSet).forEach(
                changeData -> {
                    DynamicObject dataEntity = changeData.getDataEntity();
                    boolean selectValue = dataEntity.getBoolean(selectKey);
                    int rowIndex = changeData.getRowIndex();
                    if (selectValue) {
                        this.getView().setEnable(false, rowIndex, lockShowKey);
                        this.getModel().setValue(lockShowKey, null, rowIndex);
                        try {
                            Date maxEndDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
                            this.getModel().setValue(endDateKey, maxEndDate, rowIndex);
                        } catch (ParseException e) {
                            LOG.error("parse MAX_ENDDATE error ", e);
                        }
                    } else {
                        this.getView().setEnable(true, rowIndex, lockShowKey);
                        Date end = (Date) this.getModel().getValue(endDateKey, rowIndex);
                        this.getEndDateFromCache(end, endDateKey, lockShowKey, rowIndex);
                    }
                });

    }

    /**
     * When the stored date is null or falls in year 2999, the date cached under pk + field + row
     * is parsed as yyyy.MM.dd and the key is removed. The display cell gets the parsed date or
     * null, and a max stored date with nothing cached is cleared. Otherwise the display simply
     * copies the stored date.
     */
    private void getEndDateFromCache(Date currentEnd, String endDateKey, String lockShowKey, int rowIndex) {
        if (null == currentEnd || HRDateTimeUtils.format(currentEnd, "yyyy").equals("2999")) {
            //去缓存中获取值
            String key = this.getModel().getDataEntity().getPkValue() + endDateKey + rowIndex;
            String endDateStr = this.getView().getPageCache().get(key);
            Date endDate = null;
            if (HRStringUtils.isNotEmpty(endDateStr)) {
                try {
                    endDate = HRDateTimeUtils.parseDate(endDateStr,"yyyy.MM.dd");
                } catch (ParseException e) {
                    LOG.error("toNowSelectChange parse date from cache error {}", endDateStr, e);
                }finally {
                    //先获取，再清空
                    this.getView().getPageCache().remove(key);
                }
            }
            this.getModel().setValue(lockShowKey, endDate, rowIndex);
            if (HRDateTimeUtils.format(currentEnd, "yyyy").equals("2999") && endDate == null) {
                this.getModel().setValue(endDateKey, null, rowIndex);
            }
            this.getView().getPageCache().remove(key);
        } else {
            this.getModel().setValue(lockShowKey, currentEnd, rowIndex);
        }
    }


    /**
     * The overwrite map is the one closedCallBack serialized into "tipsNewDataCache", and each key
     * is set as a header field. For deletes, the "1" flag must be in the cache while
     * invokeOperation runs, because beforeDeleteRow lets the repeated delete through when it sees
     * that flag. It is removed right after.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (USE_NEW_DATA.equals(callBackId) && YES.equals(messageBoxClosedEvent.getResultValue())) {
            String tipsNewDataCache = this.getView().getPageCache().get("tipsNewDataCache");
            Map<String,Object> paramMap = (Map<String,Object>)SerializationUtils.deSerializeFromBase64(tipsNewDataCache);
            paramMap.forEach((key, value) -> this.getModel().setValue(key, value));
        }
        if(DELETE_BTN_LIST.contains(callBackId) && YES.equals(messageBoxClosedEvent.getResultValue())) {
            this.getView().getPageCache().put(callBackId, "1");
            this.getView().invokeOperation(callBackId);
            this.getView().getPageCache().remove(callBackId);
        }
    }

    /**
     * Each branch needs non-null return data. Tip data is cached and then confirmed before it is
     * applied, entry data overwrites only the listed columns, and print data is passed as a string
     * to the preview in a new main tab.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();
        if (USE_NEW_DATA_BEFORE.equals(actionId) && null != returnData) {
            this.getView().getPageCache().put("tipsNewDataCache", SerializationUtils.serializeToBase64(returnData));
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(USE_NEW_DATA, this);
            this.getView().showConfirm(ResManager.loadKDString("用人员档案值覆盖当前值，该操作不可逆，确认继续？", "CadreResumePlugin_9", "tdc-cadm-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);
        }
        //学习经历
        if (LEARN_GET_NEWDATA.equals(actionId) && null != returnData) {
            List<String> fieldList = Lists.newArrayList("admissiondate","gradutiondate","gradutiondateshow","learntonowselect",
                    "graduation","collegedeptmajor","learnreterence","learnchangevalue");
            this.updateEntry(fieldList,LEARN_ENTRY,returnData);
            //取消数据改变，不然到结束时间会导致数据改变
            cadmFormService.setPropertyNotDataChanged(this.getModel(),"gradutiondate","gradutiondateshow","learntonowselect");
        }
        //工作经历
        if (WORK_GET_NEWDATA.equals(actionId) && null != returnData) {
            List<String> fieldList = Lists.newArrayList("startdate","enddate","enddateshow","worktonowselect","unitname","workreterence","workchangevalue");
            this.updateEntry(fieldList,WORK_ENTRY,returnData);
            //取消数据改变，不然到结束时间会导致数据改变
            cadmFormService.setPropertyNotDataChanged(this.getModel(),"enddate","enddateshow","worktonowselect");
        }
        //家庭成员
        if (FAMILY_GET_NEWDATA.equals(actionId) && null != returnData) {
            List<String> fieldList = Lists.newArrayList("familymembship","familymembername","familybirthday","familypoliticalstatus","familyworkunitposition");
            this.updateEntry(fieldList,FAMILY_ENTRY,returnData);
        }
        //启动打印
        if(PRINT.equals(actionId)&&null!=returnData){
            PRINT_FORM_SERVICE.previewFile(this.getView(),returnData.toString(),ShowType.MainNewTabPage);
        }
    }

    /**
     * 更新分录
     *
     * @param fieldList       更新的字段
     * @param entryName       分录标识
     * @param returnData      数据源
     * @return 无
     */
    private void updateEntry(List<String> fieldList,String entryName,Object returnData) {
        DynamicObjectCollection dynamicObjectCollection = (DynamicObjectCollection)returnData;
        CADRE_RESUME_COMMON_SERVICE.coverUpdateEntry(this.getView(), dynamicObjectCollection, fieldList, entryName);
    }

    /**
     * Checks the current user's permission on the cadm_resume entity of the cadm app before any
     * tip popup opens. A show parameter is created when none exists, so the close callback always
     * has an object to attach to.
     */
    @Override
    public void beforeShowTips(BeforeShowTipsEvent beforeShowTipsEvent) {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "cadm", "cadm_resume", VIEW_LIMIT);
        // Without the view permission the tips popup is cancelled, so it can never return data
        // through USE_NEW_DATA_BEFORE.
        if (!hasPerm) {
            beforeShowTipsEvent.setCancel(true);
            return;
        }
        FormShowParameter formshowParameter = beforeShowTipsEvent.getFormshowParameter();
        if (formshowParameter == null) {
            formshowParameter = new FormShowParameter();
            beforeShowTipsEvent.setFormshowParameter(formshowParameter);
        }
        // The close callback sends the popup's return data to closedCallBack under
        // USE_NEW_DATA_BEFORE.
        formshowParameter.setCloseCallBack(new CloseCallBack(this, USE_NEW_DATA_BEFORE));

    }

    /**
     * Left empty; nothing is needed after the tips show.
     */
    @Override
    public void afterShowTips(AfterShowTipsEvent afterShowTipsEvent) {

    }

    /**
     * The call id is the entry name plus "delete"; for example, learnentryentity gives
     * "learnentryentitydelete", which matches DELETE_BTN_LIST. Each selected row is checked with
     * autoDeleteEmptyRow. If any row returns true, the delete is cancelled and a confirmation is
     * shown. If none does, the delete goes ahead without a prompt.
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        IPageCache pageCache = this.getView().getPageCache();
        Object entryEntityName = e.getVarMap().get("entryProp.name");
        String callId = entryEntityName + "delete";
        String result = pageCache.get(callId);
        //确认后重新触发的删除不处理
        if ("1".equals(result)) {
            return;
        }
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryEntityName.toString());
        int[] rowIndex = e.getRowIndexs();
        List<Boolean> rowResult = Lists.newArrayListWithCapacity(rowIndex.length);
        for (int index : rowIndex) {
            rowResult.add(CADRE_RESUME_COMMON_SERVICE.autoDeleteEmptyRow(index,dynamicObjectCollection));
        }
        if (rowResult.contains(true)) {
            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callId, this);
            this.getView().showConfirm(ResManager.loadKDString("即将删除所选数据行，该操作不可逆，确认继续？","CadreResumePlugin_10","tdc-cadm-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);
            e.setCancel(Boolean.TRUE);
        }

    }

    /**
     * 注册字段提示的监听
     */
    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as the tips listener on every control in the three lists.
        // beforeShowTips therefore runs for each of them.
        super.registerListener(e);
        TEXT_TIPS_LIST.forEach(field -> {
            TextEdit textEdit = this.getControl(field);
            textEdit.addTipsListener(this);
        });
        DATE_TIPS_LIST.forEach(field -> {
            DateEdit dateEdit = this.getControl(field);
            dateEdit.addTipsListener(this);
        });
        BASEDATA_TIPS_LIST.forEach(field -> {
            BasedataEdit basedataEdit = this.getControl(field);
            basedataEdit.addTipsListener(this);
        });
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();

        // Save first copies display dates into stored dates and change-value text. A status id of
        // 1010 then drops the cached spouse snapshot kept under the primary key.
        if ("save".equals(operateKey)) {
            this.setEndDate(LEARN_ENTRY, GRADUATION_DATE_SHOW, GRADUATION_DATE, LEARN_TONOW_SELECT, "learnchangevalue");
            this.setEndDate(WORK_ENTRY, WORK_ENDDATE_SHOW, WORK_ENDDATE, WORK_TONOW_SELECT, "workchangevalue");
            DynamicObject marriageStatus = (DynamicObject) this.getModel().getValue("marriagestatus");
            if (null != marriageStatus && HRDyObjectPropUtil.getId(marriageStatus) == 1010L) {
                String key = this.getModel().getDataEntity().getPkValue().toString();
                IPageCache pageCache = this.getView().getPageCache();
                pageCache.remove(key);
            }
        }
        //如果是打印就不需要占位数据展示
        if(PRINT.equals(operateKey)){
            // Printing first deletes empty rows from all five entries.
            this.autoSaveDeleteEmptyRow();
        }
    }

    /**
     * 根据seq序号算出row序号（即index），删除各分录中的空行
     */
    private void autoSaveDeleteEmptyRow() {
        //学习经历
        DynamicObjectCollection learnEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(LEARN_ENTRY);
        //工作经历
        DynamicObjectCollection workEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(WORK_ENTRY);
        //家庭信息
        DynamicObjectCollection familyEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection(FAMILY_ENTRY);
        //当选会议、党派代表、委员情况
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        //重要社会关系
        DynamicObjectCollection socialEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("cadresocialreentryentity");
        // Learning, work, family, elected-meeting and social-relation entries are all cleaned in
        // one pass.
        this.setDeleteEntry(learnEntryEntity,workEntryEntity,familyEntryEntity,entryEntity,socialEntryEntity);
    }

    /**
     * For each non-empty collection, the row index is max(seq - 1, 0), so seq 3 gives 2 and seq 0
     * gives 0. Rows for which autoDeleteEmptyRow returns false are gathered and deleted in one
     * deleteEntryRows call, using the entity type name of the first row as the entry key. Because
     * indexes are gathered before deleting, they refer to the original positions.
     */
    private void setDeleteEntry(DynamicObjectCollection... collections) {
        Arrays.stream(collections).forEach(collection -> {
            List<Integer> needDeleteRowList = Lists.newArrayList();
            if (!CollectionUtils.isEmpty(collection)) {
                collection.forEach(dynamicObject -> {
                    //取到seq序号
                    int seq = dynamicObject.getInt("seq");
                    int index = Math.max(seq - 1, 0);
                    boolean hasData = CADRE_RESUME_COMMON_SERVICE.autoDeleteEmptyRow(index, collection);
                    if (!hasData) {
                        needDeleteRowList.add(index);
                    }
                });
                int[] indexArrays = Arrays.stream(needDeleteRowList.toArray(new Integer[]{})).mapToInt(Integer::valueOf).toArray();
                this.getModel().deleteEntryRows(collection.get(0).getDataEntityType().getName(), indexArrays);
            }
        });
    }

    /**
     * 设置结束日期
     *
     * @param entryEntityName 分录标识
     * @param endDateShowKey 至展示字段
     * @param endDateKey 数据库字段
     * @param selectKey 至今选中字段
     * @param changeField 根据时间变化字段
     */
    private void setEndDate(String entryEntityName, String endDateShowKey, String endDateKey, String selectKey, String changeField) {
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(Boolean.TRUE).getDynamicObjectCollection(entryEntityName);
        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }
        Date maxEndDate;
        try {
            maxEndDate = HRDateTimeUtils.parseDate("2999-12-31", "yyyy-MM-dd");
            entryEntity.forEach(dynamicObject -> {
                Date endDate = (dynamicObject.getDate(endDateShowKey) == null && dynamicObject.getBoolean(selectKey)) ? maxEndDate : dynamicObject.getDate(endDateShowKey);
                dynamicObject.set(endDateKey, endDate);
                if(null==endDate){
                    return;
                }
                String formatEndDate = HRDateTimeUtils.format(endDate, "yyyy-MM-dd");
                if ("2999-12-31".equals(formatEndDate)) {
                    dynamicObject.set(changeField, CADRE_RESUME_COMMON_SERVICE.getToNow());
                } else {
                    dynamicObject.set(changeField, formatEndDate);
                }
            });
        } catch (ParseException e) {
            LOG.error("parse MAX_ENDDATE error ", e);
        }
    }


    /**
     * Every branch needs a successful operation result. Get-new-data keys also need the same view
     * permission as the tips.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();

        if (mapping.containsKey(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            long currUserId = RequestContext.get().getCurrUserId();
            boolean hasPerm = PermissionServiceHelper.checkPermission(currUserId, "cadm", "cadm_resume", VIEW_LIMIT);
            if(!hasPerm){
                return;
            }
            // The mapping value gives the picker form id and the entry key. This plugin is passed
            // in so the picker's result comes back through closedCallBack under the same operate
            // key.
            CADRE_RESUME_COMMON_SERVICE.showNewDataEntry(this.getView(),mapping.get(operateKey).split(",")[0] ,mapping.get(operateKey).split(",")[1],operateKey, this);
        }

        if(LOOK_INSTRUCTION.equals(operateKey)&&afterDoOperationEventArgs.getOperationResult().isSuccess()){
            FormShowParameter formShowParameter = CADRE_RESUME_COMMON_SERVICE.showForm("cadm_resumeinstruction");
            this.getView().showForm(formShowParameter);
        }

        if(PRINT.equals(operateKey)&&afterDoOperationEventArgs.getOperationResult().isSuccess()){
            this.showPrintWindow();
        }

        if ("save".equals(operateKey) && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            this.setLenLab();
        }
    }

    /**
     * 显示打印页面
     * @return void
     */
    private void showPrintWindow() {
        FormShowParameter formShowParameter = CADRE_RESUME_COMMON_SERVICE.showForm("cadm_resumeprint");
        Map<String,Object> paramMap = Maps.newHashMap();
        List<Object> pkIdList = Lists.newArrayList(this.getModel().getDataEntity().getPkValue());
        paramMap.put("id",pkIdList);
        formShowParameter.setCustomParams(paramMap);
        formShowParameter.setCloseCallBack(new CloseCallBack(this,PRINT));
        this.getView().showForm(formShowParameter);
    }

    /**
     * 缓存配偶的值。方便填写未婚的时候还原配偶已经填写的内容。
     *
     * @return void
     */
    private void cacheWifeValue() {
        IPageCache pageCache = this.getView().getPageCache();
        Map<String, Object> cacheMap = Maps.newHashMap();
        WIFE_FIELD_LIST.forEach(field -> cacheMap.put(field, this.getModel().getValue(field)));
        pageCache.put(this.getModel().getDataEntity().getPkValue().toString(), SerializationUtils.serializeToBase64(cacheMap));
    }

    /**
     * 从缓存中获取数据，根据状态是否展示在页面上
     */
    private void getDataFromCache() {
        IPageCache pageCache = this.getView().getPageCache();
        String key = this.getModel().getDataEntity().getPkValue().toString();
        if(pageCache.get(key)==null){
            return;
        }
        Map<String, Object> cacheMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(pageCache.get(key));
        WIFE_FIELD_LIST.forEach(field -> this.getModel().setValue(field,cacheMap.get(field)) );
        pageCache.remove(key);
        cadmFormService.setPropertyNotDataChanged(this.getModel(),WIFE_FIELD_LIST.toArray(new String[]{}));
    }

    /* 设置提示信息 */
    private void setTips(){
        TEXT_TIPS_LIST.forEach(field -> {
            //未婚的配偶字段不显示
            if("sname".equals(field)&&!isGetMarried()){
                return;
            }
            TextEdit textEdit = this.getControl(field);
            textEdit.addTips(this.getTip());
        });
        DATE_TIPS_LIST.forEach(field -> {
            DateEdit dateEdit = this.getControl(field);
            dateEdit.addTips(this.getTip());
        });
        BASEDATA_TIPS_LIST.forEach(field -> {
            BasedataEdit basedataEdit = this.getControl(field);
            basedataEdit.addTips(this.getTip());
        });
    }

    /**
     * Returns false for a null status or id 1010 and true for any other id, the same split that
     * marryChange and wifeTipsHideOrPerformance use.
     */
    private boolean isGetMarried() {
        Object marriedStatus = this.getModel().getValue("marriagestatus");
        if (null == marriedStatus) {
            return Boolean.FALSE;
        }
        long marriedStatusId = ((DynamicObject) marriedStatus).getLong("id");
        return 1010L != marriedStatusId;
    }

    /**
     * Builds a hover-triggered bill tip that shows the cadm_resumetips form, with an icon.
     */
    private Tips getTip() {
        Tips tips = new Tips();
        tips.setTriggerType("hover");
        tips.setType("bill");
        tips.setBillno("cadm_resumetips");
        tips.setIconClassName("kdfont kdfont-lishichaxun");
        tips.setShowIcon(true);
        return tips;
    }

    /**
     * Person id leads to the primary employment relation, whose depemp_id is used to look up
     * direct superiors. When the result is non-empty, the first superior's name and head image
     * fill the label and image. An empty or null result hides superiorflex.
     */
    private void setImmediateSuperior(){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject person = dataEntity.getDynamicObject("person");
        long personId = HRDyObjectPropUtil.getId(person);
        Map<String, Object> primaryEmpposorgrel = ExternalDataService.queryPrimaryEmpposorgrel(personId);
        //人员id对应的任职id
        Long depempId = (Long) primaryEmpposorgrel.get("depemp_id");
        //任职id对应的直接上级
        Map<Long, List<Map<String, Object>>> superiorList = ExternalDataService.getDirectSuperiorByDepEmpId(Lists.newArrayList(depempId));
        if(null != superiorList && superiorList.size() > 0){
            String superiorName = (String) superiorList.get(depempId).get(0).get(SUPERIOR_NAME);
            String supHeadSculpture = (String) superiorList.get(depempId).get(0).get(SUPERIOR_HEADSCULPTURE);
            Label label = this.getControl("supername");
            label.setText(superiorName);
            Image image = this.getControl("superiorimage");
            image.setUrl(HRImageUrlUtil.getImageFullUrl(supHeadSculpture));
        }else{
            this.getView().setVisible(false, "superiorflex");
        }
    }
}
