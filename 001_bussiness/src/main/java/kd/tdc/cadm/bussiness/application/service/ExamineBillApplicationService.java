/*
 * Runs the examination bill workflow by combining the bill and coop domain services, the
 * arrange-history entity service, the rule engine and the activity task service. startExam
 * re-reads the exam plan and matches coop handlers through the rule engine. It then saves a new
 * arrange-history record, discards the exam's unhandled coop records, creates new coop records
 * linked to that record and points the bill at it. Rejection rejects the workflow tasks first,
 * then the bills, then terminates their unhandled coop records. The remaining methods mostly
 * delegate reads and updates to the domain and entity services.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.domain.basedata.service.AppointBaseDataDomainService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamArrangeHisEntityService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineCoopDomainService;

/**
 * @Desc: Application Service for Examination Business
 */
public class ExamineBillApplicationService {
    private static final Log logger = LogFactory.getLog(ExamineBillApplicationService.class);

    /**
     * Collaborators are static and are resolved once from ServiceFactory when the class loads, so
     * every instance shares the same service objects.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final ExamineBillDomainService examineBillDomainService = ServiceFactory.getService(ExamineBillDomainService.class);
    private static final ExamineCoopDomainService examineCoopDomainService = ServiceFactory.getService(ExamineCoopDomainService.class);
    private static final CallRuleEngineService ruleEngineService = ServiceFactory.getService(CallRuleEngineService.class);
    private static final AppointBaseDataDomainService baseDataDomainService = ServiceFactory.getService(AppointBaseDataDomainService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    private static final ExamArrangeHisEntityService examArrangeHisEntityService = ServiceFactory.getService(ExamArrangeHisEntityService.class);

    /**
     * reject to previous bill
     */
    public void rejectToPreviousBill(DynamicObject[] examineBills, String opinion) {
        // Instance ids are collected in the same order as the bills, and their workflow tasks are
        // rejected with the opinion before the bills change state.
        List<Long> insIds = Arrays.stream(examineBills).map(item -> item.getLong("instanceid")).collect(Collectors.toList());
        ACTV_SERVICE.batchRejectTask(insIds, opinion);

        // After the bills are rejected, the unhandled coop records of these bills are set to
        // TERMINATED with the key "cadm_stopexam"; startExam instead uses DISCARD for the same
        // call.
        examineBillDomainService.rejectBill(examineBills);
        List<Long> examineIds = Arrays.stream(examineBills).map(item -> item.getLong("id")).collect(Collectors.toList());
        examineCoopDomainService.terminationUnHandledExamCoop(examineIds, ExamCoopStatusEnum.TERMINATED, "cadm_stopexam");
    }

    public DynamicObject[] queryExamineBillById(String selectProperties, List<Object> pkIds) {
        return examineBillDomainService.queryExamineBillById(selectProperties, pkIds);
    }

    /**
     * query examine bill by pk id
     */
    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return examineBillDomainService.queryOne(selectProperties, pkId);
    }

    /**
     * 适配调用规则，获取考察方案规则
     */
    public List<Long> queryExamPlanIds(Long id) {
        // Only matchactv and nominatebill are read. The nominate bill's actvplanhis_id selects the
        // activity scheme, whose domain params supply scene and policy. If either key is absent,
        // the rule engine receives null for it.
        DynamicObject bill = examineBillDomainService.queryOriginalOneById("matchactv,nominatebill", id);
        long activityId = bill.getLong("matchactv");
        long nominateBillId = bill.getLong("nominatebill");
        DynamicObject nominateBill = nominateApplicationService.loadSingle(nominateBillId);
        long activitySchemeId = nominateBill.getLong("actvplanhis_id");
        Map<String, String> domainParams = ACTV_SERVICE.getActivitySchemeDomainParams(activitySchemeId, activityId);
        logger.info("activitySchemeId:{},activityId:{},domainParams:{}", activitySchemeId, activityId, domainParams);
        String scene = domainParams.get("scene");
        String policy = domainParams.get("policy");
        return ruleEngineService.matchPlan(scene, policy, nominateBill);
    }

    public DynamicObject[] queryExamineCoopById(String selectProperties, Long examineId) {
        // Coop records are found through the bill's latestarrangerecord, so records from earlier
        // arrangements are not returned.
        DynamicObject examine = examineBillDomainService.queryOriginalOneById("latestarrangerecord", examineId);
        long latestArrangeRecord = examine.getLong("latestarrangerecord");
        return queryExamineCoopByArrangeRecordId(selectProperties, latestArrangeRecord);
    }


    /**
     * query examineCoop by arrangeRecord,maybe return multiple records
     */
    public DynamicObject[] queryExamineCoopByArrangeRecordId(String selectProperties, Long arrangeRecordId) {
        return examineCoopDomainService.queryExamineCoopByArrangeRecordId(selectProperties, arrangeRecordId);
    }

    /**
     * start Exam
     */
    public void startExam(DynamicObject examineBill, Map<String, List<Long>> intervieweeMap) {
        long examineId = examineBill.getLong("id");
        DynamicObject nominateBill = examineBill.getDynamicObject("nominatebill");
        DynamicObject examPlan = examineBill.getDynamicObject("examplan");
        // The plan reference on the bill is re-read with the entry, item-remark and result-plan
        // fields listed here before handlers are matched and coop records are initialised.
        String selectProperties = String.join(",", "examplanentry.itemgroup", "examplanentry.planexamitem",
                "examplanentry.planexamway", "examplanentry.handlerpolicy", "examplanentry.handlerscene", "examplanentry.examsla",
                "examplanentry.addmode", "examplanentry.groupmember",
                "itemremarkentry.groupname", "itemremarkentry.examitem", "itemremarkentry.itemremark", "examresultplan.sourcevid");
        examPlan = examineBillDomainService.queryExamPlanByExamPlanId(selectProperties, examPlan.getLong("id"));
        Map<String, List<Long>> handlerMap = this.getExamCoopHandlerMap(examPlan, nominateBill);
        // save exam arrange record
        DynamicObject examineHis = (DynamicObject) examArrangeHisEntityService.saveByExamineBill(examineBill.getLong("id"), examPlan.getLong("id"));
        // terminate exam cooperate before init examCoop
        examineCoopDomainService.terminationUnHandledExamCoop(Lists.newArrayList(examineId), ExamCoopStatusEnum.DISCARD, "cadm_closeexam");
        // init examineCoop
        long examineArrangeRecordId = examineHis.getLong("id");
        // This runs after the save so the new record's id can be passed alongside the exam id.
        examArrangeHisEntityService.terminationExamHis(examineId, examineArrangeRecordId);
        // The handler map is keyed by the rule engine's result keys, and the interviewee map is
        // passed through as received.
        examineCoopDomainService.initData(examineBill, examPlan, handlerMap, intervieweeMap, examineArrangeRecordId);
        // update latest arrange record of examineBill
        examineBill.set("latestarrangerecord", examineArrangeRecordId);
        examineBillDomainService.updateData(new DynamicObject[]{examineBill});
    }


    /**
     * get examCoop handler map by matching coop handlers of the exam plan
     */
    public Map<String, List<Long>> getExamCoopHandlerMap(DynamicObject examPlan, DynamicObject nominateBill) {
        // Each rule-engine result value becomes a list of ids. A collection gives one id per
        // element, and a single object gives a one-element list. Any other value, including null,
        // is skipped, so its key is absent from the returned map. Example: {"A": collection of ids
        // 10 and 11, "B": object id 12} gives {"A": [10, 11], "B": [12]}.
        Map<String, Object> resultMap = ruleEngineService.matchCoopHandler(examPlan, nominateBill);
        Map<String, List<Long>> handlerMap = new HashMap<>(resultMap.size());
        for (Map.Entry<String, Object> entrySet : resultMap.entrySet()) {
            String id = entrySet.getKey();
            Object handlerDys = entrySet.getValue();
            if (handlerDys instanceof DynamicObjectCollection) {
                List<Long> handlers = ((DynamicObjectCollection) handlerDys).stream()
                        .map(value -> value.getLong("id"))
                        .collect(Collectors.toList());
                handlerMap.put(id, handlers);
            }
            if (handlerDys instanceof DynamicObject) {
                List<Long> handlers = Lists.newArrayList(((DynamicObject) handlerDys).getLong("id"));
                handlerMap.put(id, handlers);
            }
        }
        return handlerMap;
    }

    public DynamicObject queryExamPlanByExamPlanId(Long examPlanId) {
        // This field list is lighter than the one in startExam. It adds seq but leaves out
        // planexamway, examsla, the item remarks and the result plan.
        String selectProperties = "examplanentry.itemgroup,examplanentry.seq,examplanentry.planexamitem,examplanentry.handlerpolicy,examplanentry.handlerscene,examplanentry.addmode,examplanentry.groupmember";
        return examineBillDomainService.queryExamPlanByExamPlanId(selectProperties, examPlanId);
    }

    /**
     * update ExamineCoopRatio
     */
    public void updateExamCoopRatio(Long examineId) {
        // The arrange id comes from the history entity rather than the bill field. When no history
        // exists it is 0, and coop records are then queried with 0.
        Long latestArrangeId = this.getLatestArrangeId(examineId);
        // query exam coops
        DynamicObject[] examCoops = examineCoopDomainService.queryExamineCoopByArrangeRecordId("handler", latestArrangeId);
        examineBillDomainService.updateExamCoopRatio(examineId, examCoops);
    }

    /**
     * get exam item
     */
    public DynamicObject[] getExamItem() {
        return baseDataDomainService.getExamItemData();
    }

    /**
     * get Exam info
     */
    public DynamicObject getExamInfo(long appointId) {
        // Bills are looked up by nominate id. The first returned row is used, and null is returned
        // when the result is null or empty.
        DynamicObject[] dynamicObjects = examineBillDomainService.queryOriginalOneByNominateId("id,examplan.id,examplan.name,examcomment", appointId);
        if (dynamicObjects != null && dynamicObjects.length > 0) {
            return dynamicObjects[0];
        }
        return null;
    }

    /**
     * get exam result plan by examPlanId
     */
    public long getExamPlanResultByExamPlanId(Long examPlanId) {
        String selectProperties = "examresultplan.id";
        DynamicObject dynamicObject = examineBillDomainService.queryExamPlanByExamPlanId(selectProperties, examPlanId);
        // An empty plan yields 0 rather than null, so callers must treat 0 as "no result plan".
        if (HRObjectUtils.isEmpty(dynamicObject)) {
            return 0;
        }
        return dynamicObject.getLong("examresultplan.id");
    }

    public void updateData(DynamicObject[] examineBills) {
        examineBillDomainService.updateData(examineBills);
    }

    public DynamicObject getExamArrangeHisById(String selectProperties, long id) {
        return examArrangeHisEntityService.getExamArrangeHisById(selectProperties, id);
    }

    /**
     * get latest arrange id
     */
    public Long getLatestArrangeId(Long examId) {
        DynamicObject latestArrange = examArrangeHisEntityService.getLatestArrange(examId);
        // 0L is the sentinel for an exam without any arrange history.
        if (null == latestArrange) {
            return 0L;
        }
        return latestArrange.getLong("id");
    }

    /**
     * query examineBill By user
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // Filtering by user, status list and permission item is left entirely to the domain
        // service.
        return examineBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }

}
