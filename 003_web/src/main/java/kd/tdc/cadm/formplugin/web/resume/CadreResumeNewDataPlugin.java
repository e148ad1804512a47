/*
 * Drives the "get latest data" dialog for one kind of cadre resume entry. On new data it copies
 * the resume's current rows into the original entry and fills entryentitynew with rows rebuilt
 * from the person archive. The cover operation then pushes the new values back after a permission
 * check and a confirmation. The dialog's form id selects both the field list in FIELD_MAP and the
 * archive source in queryArchiveEntry: learning and work call an HR person query service with a
 * search type and a target entity, and family reads family members by a person filter.
 * CadreResumeCommonService does the entry building, the confirmation and the cover work.
 */
package kd.tdc.cadm.formplugin.web.resume;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.application.service.CadreResumeApplicationService;
import kd.tdc.cadm.formplugin.web.formservice.CadreResumeCommonService;

/**
 * @description 干部履历-获取最新数据弹窗插件（学习简历 cadm_resumelearn、工作经历 cadm_resumework、家庭成员 cadm_resumefamily）
 * <p>
 * 分录 entryentity 为履历中的原始值，分录 entryentitynew 为人员档案中的最新值（字段名后加 new），覆盖确认后将最新值返回履历。
 */
public class CadreResumeNewDataPlugin extends HRDynamicFormBasePlugin {
    /**
     * Both services are looked up once when the class loads and are shared.
     */
    private static final CadreResumeCommonService CADRE_RESUME_COMMON_SERVICE = ServiceFactory.getService(CadreResumeCommonService.class);
    private static final CadreResumeApplicationService CADRE_RESUME_APPLICATION_SERVICE = ServiceFactory.getService(CadreResumeApplicationService.class);

    /**
     * 覆盖操作
     */
    private static final String COVER = "cover";

    private static final String NEW_ENTRY = "entryentitynew";

    private static final String LEARN = "cadm_resumelearn";

    private static final String WORK = "cadm_resumework";

    /**
     * 各弹窗对应履历分录的字段
     */
    private static final Map<String, List<String>> FIELD_MAP = Maps.newHashMap();

    static {
        // Keys are dialog form ids, and each list names the entry fields to copy. The same names
        // with "new" appended are set on entryentitynew rows.
        FIELD_MAP.put(LEARN, Lists.newArrayList("admissiondate", "gradutiondate", "gradutiondateshow", "learntonowselect",
                "graduation", "collegedeptmajor", "learnreterence", "learnchangevalue"));
        FIELD_MAP.put(WORK, Lists.newArrayList("startdate", "enddate", "enddateshow", "worktonowselect", "unitname",
                "workreterence", "workchangevalue"));
        // Family has no end-date fields, so it gets no show/hide handling below.
        FIELD_MAP.put("cadm_resumefamily", Lists.newArrayList("familymembship", "familymembername", "familybirthday",
                "familypoliticalstatus", "familyworkunitposition"));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // The dialog's form id picks the field list here and chooses the archive query later.
        String formId = formShowParameter.getFormId();
        List<String> fields = FIELD_MAP.get(formId);
        // 原始值
        CADRE_RESUME_COMMON_SERVICE.createOriginalEntry(this.getView(), formShowParameter, fields);
        // 人员档案最新值
        long personId = Long.parseLong(formShowParameter.getCustomParam("personId").toString());
        // Rows are appended to the entry collection directly; seq starts at 1 and follows archive
        // order.
        DynamicObjectCollection newEntry = this.getModel().getEntryEntity(NEW_ENTRY);
        int seq = 1;
        for (DynamicObject archiveRow : this.queryArchiveEntry(formId, personId)) {
            DynamicObject newRow = newEntry.addNew();
            newRow.set("seq", seq++);
            // Each archive value goes to the field of the same name plus "new", so unitname goes
            // to unitnamenew.
            fields.forEach(field -> newRow.set(field + "new", archiveRow.get(field)));
        }
        // End date visibility is set after the rows exist, using the new-entry names of the date,
        // shown date and to-now fields.
        if (LEARN.equals(formId)) {
            CADRE_RESUME_COMMON_SERVICE.showOrHideEndDate(this.getView(), NEW_ENTRY, "gradutiondatenew", "gradutiondateshownew", "learntonowselectnew");
        } else if (WORK.equals(formId)) {
            CADRE_RESUME_COMMON_SERVICE.showOrHideEndDate(this.getView(), NEW_ENTRY, "enddatenew", "enddateshownew", "worktonowselectnew");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Cover is cancelled outright when windowUpdatePer returns false. Other operations, and
        // covers that are allowed, go on to entryCoverDoBefore, which receives this plugin.
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        if (COVER.equals(operateKey) && !CADRE_RESUME_COMMON_SERVICE.windowUpdatePer(this.getView())) {
            args.setCancel(true);
            return;
        }
        CADRE_RESUME_COMMON_SERVICE.entryCoverDoBefore(this.getView(), args, COVER, this);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Every confirmation that closes on this form goes to coverCallBack with the COVER key.
        CADRE_RESUME_COMMON_SERVICE.coverCallBack(this.getView(), messageBoxClosedEvent, COVER);
    }

    /**
     * 人员档案中的分录数据，按履历分录生成
     */
    private DynamicObjectCollection queryArchiveEntry(String formId, long personId) {
        // An empty resume object is the target: the common service fills its entry collection from
        // archive data, and that collection is returned, so archive rows come out in the resume
        // entry's shape.
        DynamicObject resume = CADRE_RESUME_APPLICATION_SERVICE.newDynamic();
        if (LEARN.equals(formId)) {
            CADRE_RESUME_COMMON_SERVICE.updateEducationEntryInfo(this.queryEmployeeInfo(personId, "009", "hrpi_pereduexp"), resume);
            return resume.getDynamicObjectCollection("learnentryentity");
        }
        if (WORK.equals(formId)) {
            // Work rows are built from the work experience query plus the person's current
            // position relations.
            CADRE_RESUME_COMMON_SERVICE.updateWorkEntryInfo(this.queryEmployeeInfo(personId, "015", "hrpi_preworkexp"),
                    ExternalDataService.queryEmpposorgrels(Collections.singletonList(personId)), personId, resume);
            return resume.getDynamicObjectCollection("workentryentity");
        }
        // Any form id other than learning or work falls through to family members, read with
        // person, name and familymembship.
        QFilter qFilter = new QFilter("person", "in", Collections.singletonList(personId));
        CADRE_RESUME_COMMON_SERVICE.updateFamilyEntryInfo(ExternalDataService.getHrpiCommonInfoByFilter("person,name,familymembship", qFilter, "hrpi_familymemb"), resume);
        return resume.getDynamicObjectCollection("familyentryentity");
    }

    /**
     * Builds the request for the person query service: an identify type, one search type and the
     * person id as text, with each list holding one element.
     */
    private List<Map<String, Object>> queryEmployeeInfo(long personId, String searchType, String targetName) {
        Map<String, Object> param = Maps.newHashMap();
        param.put("identifyIdType", "PERID");
        param.put("searchType", Lists.newArrayList(searchType));
        param.put("identifyId", Lists.newArrayList(String.valueOf(personId)));
        Map<String, Map<String, Object>> result = (Map<String, Map<String, Object>>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIPersonGenericQueryService", "queryEmployeeInfo", new Object[]{param});
        // The result is narrowed to the target entity and then to this person, with get using the
        // autoboxed Long id.
        return CADRE_RESUME_COMMON_SERVICE.getTargetResult(result, targetName).get(personId);
    }
}
