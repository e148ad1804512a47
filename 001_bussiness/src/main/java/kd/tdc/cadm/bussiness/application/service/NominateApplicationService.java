/*
 * Runs the lifecycle steps of an appointment bill that is driven by an activity scheme. It
 * withdraws bills and terminates their activity tasks, creates activity bills in the background
 * after submission, triggers activities and notifies their handlers, records a completed
 * appointment into tenure configuration, applies tenure effect or invalidation by date, and writes
 * appoint and dismiss change records through ExternalDataService. Behaviour that differs per
 * activity is sent to an IActivityBillCommonService, looked up from ServiceFactory by the
 * activity's form or business-object number string. All collaborators are static singletons
 * resolved once at class load, except the per-instance tdcs tenure service. Most remaining public
 * methods forward directly to NominateBillDomainService or BrewBillDomainService.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.AppointRecordService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.application.external.CallRuleEngineService;
import kd.tdc.cadm.bussiness.application.external.ExternalDataService;
import kd.tdc.cadm.bussiness.domain.appointaudit.service.AppointAuditDomainService;
import kd.tdc.cadm.bussiness.domain.brew.service.BrewBillDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.ApplyKindEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.nominate.service.NominateBillDomainService;
import kd.tdc.cadm.bussiness.util.DateUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;
import kd.tdc.cadm.common.enums.PositionTypeEnum;

public class NominateApplicationService {
    private static final Log LOGGER = LogFactory.getLog(NominateApplicationService.class);
    /**
     * initActivityBillsByActivityService hands its whole loop to this pool, so that method returns
     * before any activity bill has been created.
     */
    private static final ThreadPool NOMINATE_SUBMIT_INIT_THREAD_POOL = ThreadPools.newCachedThreadPool("nominateSubmitInit", 2, 10);

    /**
     * These services are resolved once when the class loads and are shared by every instance and
     * thread, including the pool task.
     */
    private static final CallRuleEngineService RULE_ENGINE_SERVICE = ServiceFactory.getService(CallRuleEngineService.class);
    private static final NominateBillDomainService NOMINATE_DOMAIN_SERVICE = ServiceFactory.getService(NominateBillDomainService.class);
    private static final AppointRecordService APPOINT_RECORD_SERVICE = ServiceFactory.getService(AppointRecordService.class);
    private static final BrewBillDomainService BREW_BILL_DOMAIN_SERVICE = ServiceFactory.getService(BrewBillDomainService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    private static final AppointAuditDomainService AUDIT_DOMAIN_SERVICE = ServiceFactory.getService(AppointAuditDomainService.class);

    /**
     * The tdcs TenureApplicationService is a different class from the same-named service in this
     * package. It is created per instance and used only by completeAppoint for the relational
     * tenure config calls.
     */
    private final kd.tdc.tdcs.bussiness.application.TenureApplicationService TDCS_TENURE_SERVICE = new kd.tdc.tdcs.bussiness.application.TenureApplicationService();
    private static final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);

    /**
     * This package's tenure service, used by continueAppointEffect to invalidate, make effective
     * and persist tenure objects.
     */
    private static final TenureApplicationService TENURE_APPLICATION_SERVICE = ServiceFactory.getService(TenureApplicationService.class);
    /**
     * Used by buildCommonAppointRemoveRelParam to find the effective release bill that supplies
     * dispatch date and file number.
     */
    private static final ReleaseBillApplicationService releaseBillApplicationService = ServiceFactory.getService(ReleaseBillApplicationService.class);

    /**
     * Property read from position, job, standard position, company and admin-org references in
     * completeAppoint and setOpBoId, in place of their plain id.
     */
    private static final String BOID = "boid";

    /**
     * Withdraws each bill separately. The bill's activity scheme is fetched from the workflow,
     * every scheme entry is reverted through its activity service, and the workflow instance ids
     * collected are terminated in one call per bill. A bill whose scheme lookup throws or returns
     * null is logged and skipped, so it is not counted. Example: 3 bills, one with no scheme,
     * returns allSize 3 and successSize 2.
     */
    public Map<String, Object> batchUnSubmitAppointBill(DynamicObject[] appointBills) {
        List<Long> successBillIs = new ArrayList<>(appointBills.length);
        List<Tuple<String, String>> failList = new ArrayList<>(appointBills.length);

        for (DynamicObject appointBill : appointBills) {
            Long billId = appointBill.getLong("id");

            DynamicObject actvScheme = null;
            // The lookup exception is caught here so that one bad bill does not stop the remaining
            // bills. It falls through to the null check below.
            try {
                actvScheme = ACTV_SERVICE.getActivitySchemeFromWorkflow(appointBill);
            } catch (Exception exception) {
                String message = MessageFormat.format("getActivitySchemeByID error:{0}", billId);
                LOGGER.error(message, exception);
            }
            if (actvScheme == null) {
                LOGGER.error("getActivitySchemeByID, activityPlan is null, {}", billId);
                continue;
            }
            // A fresh list for each bill. handleActivityAfterUnSubmitNominate appends to it
            // directly.
            List<Long> taskIds = new ArrayList<>();
            DynamicObjectCollection entityCol = actvScheme.getDynamicObjectCollection("actschemeentry");

            for (DynamicObject dy : entityCol) {
                handleActivityAfterUnSubmitNominate(billId, taskIds, dy);
            }

            // Terminates after all entries have been reverted. The null argument means no
            // termination reason is passed, unlike the reason taken from the bill in
            // terminateActivityAndWorkflow.
            ACTV_SERVICE.batchTerminateTask(taskIds, null);


            successBillIs.add(billId);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("allSize", appointBills.length);
        result.put("successSize", successBillIs.size());
        result.put("failList", failList);
        return result;
    }

    /**
     * Handles one scheme entry. The number of the first actinfo row's bound business object
     * selects the activity service, which reverts its bill for this nomination. If there is no
     * bill, or its instanceid is 0, nothing is added and no message is sent. Otherwise the
     * instance id goes into the caller's list, and the handlers are notified only when the
     * service's second tuple item is true.
     */
    private void handleActivityAfterUnSubmitNominate(Long nominateId, List<Long> taskIds, DynamicObject dy) {
        Long activityId = dy.getLong("activity.id");
        // Only the first actinfo row of the entry is read, both here and in
        // initActivityBillsByActivityService.
        DynamicObject row = dy.getDynamicObjectCollection("actinfo").get(0);
        String actvFromId = row.getDynamicObject("actbizobj").getString("number");

        // The registered service for this number must implement IActivityBillCommonService, or the
        // cast fails.
        IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory.getService(actvFromId);
        Tuple<DynamicObject, Boolean> result = activityService.updateAfterUnSubmitNominate(nominateId, activityId);
        DynamicObject dynObj = result.item1;
        // An instanceid of 0 is taken to mean no workflow instance exists, so there is no task to
        // terminate.
        if (dynObj == null || dynObj.getLong("instanceid") == 0) {
            return;
        }
        long instanceId = dynObj.getLong("instanceid");
        taskIds.add(instanceId);
        Boolean needSendMsg = result.item2;
        // Reverted bills that the service marks as not needing a notice still have their task
        // terminated, because the id was added above.
        if (!needSendMsg) {
            return;
        }
        // Handlers come from the activity bill's "handler" property. An empty result is only
        // logged, and the bill stays counted as withdrawn.
        List<Long> userIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(dynObj, "handler");
        if (userIds.isEmpty()) {
            String billNo = dynObj.getString("billno");
            LOGGER.info(MessageFormat.format("NominateApplicationService.unSubmitNominateBill: {0}, send msg fail，handler is empty", billNo));
            return;
        }
        Long billId = dynObj.getLong("id");
        String formId = dynObj.getDataEntityType().getName();
        // No content link is built here, unlike triggerActivity. The "cadm_cx" template gets the
        // nomination id and the activity bill id and form.
        BosMessageService.sendTemplateMessage("", userIds, nominateId, formId, "cadm_cx", billId);
    }

    /**
     * 任命单是否可以撤回单据并初始化
     *
     * @param nominateId
     * @return
     */
    public Tuple<Boolean, Tuple<String, String>> judgeEnableUnSubmit(Long nominateId) {
        return NOMINATE_DOMAIN_SERVICE.judgeEnableUnSubmit(nominateId);
    }

    public void initActivityBillsByActivityService(DynamicObject[] nominateBills) {
        // Work runs in the background, so callers cannot observe its completion or any exception
        // thrown by the domain calls inside.
        NOMINATE_SUBMIT_INIT_THREAD_POOL.execute(() -> {
            for (DynamicObject nominateBill : nominateBills) {
                String billNo = nominateBill.getString("billno");
                long actvSchemeId = nominateBill.getLong("actvplanhis");
                // actvplanhis of 0 means the bill has no scheme reference. The id is also needed
                // below to read the audit activity's scene and policy, so such bills are skipped.
                if (actvSchemeId == 0) {
                    LOGGER.error("actvSchemeId is null， billno: {}", billNo);
                    continue;
                }
                DynamicObject activityPlan = null;
                try {
                    // The scheme itself is taken from the workflow, while actvplanhis is used only
                    // for the domain parameter lookup.
                    activityPlan = ACTV_SERVICE.getActivitySchemeFromWorkflow(nominateBill);
                } catch (Exception exception) {
                    String message = MessageFormat.format("getActivitySchemeFromWorkflow error:{0}", billNo);
                    LOGGER.error(message, exception);
                }
                if (activityPlan == null) {
                    LOGGER.error("getActivitySchemeFromWorkflow error, activityPlan is null, billno:{}", billNo);
                    continue;
                }
                DynamicObjectCollection entityCol = activityPlan.getDynamicObjectCollection("actschemeentry");
                for (DynamicObject dy : entityCol) {
                    long activityId = dy.getLong("activity.id");
                    DynamicObject row = dy.getDynamicObjectCollection("actinfo").get(0);
                    String number = row.getDynamicObject("actbizobj").getString("number");
                    // The sla from the entry's first actinfo row is passed into the new activity
                    // bill.
                    int sla = row.getInt("sla");
                    // Creates the activity bill for this entry using the entry's business-object
                    // number and activity id, starting from an empty list.
                    DynamicObject bill = NOMINATE_DOMAIN_SERVICE.initPlanActivity(nominateBill, number, activityId, new ArrayList<>(), sla);
                    // Only activity bills numbered "cadm_appointaudit" get an audit scheme
                    // attached after creation.
                    if ("cadm_appointaudit".equals(number)) {
                        //默认逻辑，审批规则引擎获取审批单方案，并设置
                        Map<String, String> scenePolicyMap = ACTV_SERVICE.getActivitySchemeDomainParams(actvSchemeId, activityId);
                        String scene = scenePolicyMap.get("scene");
                        String policy = scenePolicyMap.get("policy");
                        // The rule engine matches against the bill reloaded by id, not the object
                        // passed in.
                        List<Long> planIds = RULE_ENGINE_SERVICE.matchPlan(scene, policy,
                                NOMINATE_DOMAIN_SERVICE.queryNominateBillById(nominateBill.getLong("id")));
                        Long auditSchemeId;
                        if (planIds != null && !planIds.isEmpty()) {
                            // The first matched plan wins. For example, [501, 502] gives 501.
                            auditSchemeId = planIds.get(0);
                        } else {
                            //默认方案
                            auditSchemeId = 1447677052990784512L;
                        }
                        AUDIT_DOMAIN_SERVICE.initByAuditScheme(bill, auditSchemeId);
                    }
                }
            }
        });

    }

    /**
     * Sends the trigger to the activity service registered under currentFormId. A null bill from
     * triggerBill returns null without any message. A bill with no handlers is returned unchanged
     * after a log line. Otherwise the handlers get a "cadm_db" to-do message linking to the
     * activity bill.
     */
    public DynamicObject triggerActivity(Long nominateId, Long activityId, String currentFormId, Long instanceId, List<Long> approverIds) {
        IActivityBillCommonService activityBillService = (IActivityBillCommonService) ServiceFactory.getService(currentFormId);
        LOGGER.info(MessageFormat.format("#triggerNextActivity trigger, currentFormId: {0}", currentFormId));
        DynamicObject bill = activityBillService.triggerBill(nominateId, activityId, instanceId, approverIds);
        if (bill == null) {
            return null;
        }
        List<Long> userIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(bill, "handler");
        if (userIds.isEmpty()) {
            String billNo = bill.getString("billno");
            LOGGER.info(MessageFormat.format("NominateApplicationService.triggerActivity: {0}, send msg fail，handler is empty", billNo));
            return bill;
        }
        Long billId = bill.getLong("id");
        String formId = bill.getDataEntityType().getName();
        // 向活动处理人发送待办消息
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), formId).setParameter("formPkId", String.valueOf(billId)).builder();
        BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, formId, "cadm_db", billId);
        LOGGER.info("triggerActivity# sendTemplateMessage end");
        return bill;
    }

    /**
     * 获取任命单
     *
     * @param selectedProperties
     * @param pkId
     * @return
     */
    public DynamicObject getOriginalNominateBillById(String selectedProperties, long pkId) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateBillOriginalOne(selectedProperties, pkId);
    }

    /**
     * 获取任命单-虚拟化
     *
     * @param selectedProperties
     * @param pkId
     * @return
     */
    public DynamicObject queryNominateBillById(String selectedProperties, long pkId) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateBillById(selectedProperties, pkId);
    }

    /**
     * 获取任命单
     *
     * @param pkId
     * @return
     */
    public DynamicObject queryNominateBillById(long pkId) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateBillById(pkId);
    }

    /**
     * 获取 任命单上的“生效日期”
     *
     * @param pkId
     * @return
     */
    public DynamicObject queryNominateBillAppointDateByPKId(long pkId) {
        // Only "appointdate" is selected, so other properties of the returned object are not
        // loaded.
        return NOMINATE_DOMAIN_SERVICE.queryNominateBillOriginalOne("appointdate", pkId);
    }


    /**
     * @param pkId 任命单单据标识
     * @return 是否依然存在 true：存在. false: 不存在
     * @description 校验任命单是否已经被删除
     */
    public boolean isExistBillById(long pkId) {
        return NOMINATE_DOMAIN_SERVICE.isExistBillById(pkId);
    }

    /**
     * 通过岗位查供考察单数据
     *
     * @param personId
     * @param positionId
     * @return
     */
    public DynamicObject[] queryBrewBills(long personId, long positionId, long nomHandler) {
        // This field list is the same as in queryBrewBillsByJob and
        // queryBrewBillsByStandardPositon except for the final target field.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,entryentity.person,positiontype,brewposition";
        return BREW_BILL_DOMAIN_SERVICE.queryByPersonAndPosition(selectProperties, personId, positionId,nomHandler);
    }

    /**
     * 标记任命被驳回
     *
     * @param nominateIds
     */
    public void beRejected(List<Long> nominateIds) {
        NOMINATE_DOMAIN_SERVICE.beRejected(nominateIds);
    }

    /**
     * 已发布的任命单完成任命后，维护到任职管理
     *
     * @param nominateId
     */
    public void completeAppoint(Long nominateId) {
        // The domain service completes the bill and returns it, and the appoint record is
        // maintained before any tenure config is touched.
        DynamicObject nominateBill = NOMINATE_DOMAIN_SERVICE.completeAppoint(nominateId);
        //维护任命记录
        APPOINT_RECORD_SERVICE.maintainAppointRecord(nominateBill);
        long appointTypeId = nominateBill.getDynamicObject("appointtype").getLong("id");
        // Bills with this appointment type stop after the appoint record. maintainAppointRemoveRel
        // sends the same type id down its "reappointment" path.
        if (1472625044948646912L == appointTypeId) {
            return;
        }

        DynamicObject employee = nominateBill.getDynamicObject("employee");
        Long employeeBoId = employee.getLong("id");
        DynamicObject aPosition = nominateBill.getDynamicObject("aposition");

        // One map is reused for all three appoint calls, so keys pile up. For a bill with both
        // aposition and ajob, the second call carries position, job and positiontype JOB together.
        Map<String, Object> paramMap = Maps.newHashMap();
        paramMap.put("appointid", nominateId);
        paramMap.put("employee", employeeBoId);
        if (aPosition != null) {
            // The business-object id is read through BOID, not the reference's own id.
            Long aPositionBoId = aPosition.getLong(BOID);
            paramMap.put("position", aPositionBoId);
            paramMap.put("positiontype", PositionTypeEnum.POSITION.getNumber());
            TDCS_TENURE_SERVICE.updateRelationalConfig(paramMap);
        }
        DynamicObject aJob = nominateBill.getDynamicObject("ajob");
        if (aJob != null) {
            long aJobBoId = aJob.getLong(BOID);
            paramMap.put("job", aJobBoId);
            paramMap.put("positiontype", PositionTypeEnum.JOB.getNumber());
            TDCS_TENURE_SERVICE.updateRelationalConfig(paramMap);
        }
        DynamicObject aStandardPosition = nominateBill.getDynamicObject("astandardposition");
        if (null != aStandardPosition) {
            long aStandardPositionBoId = aStandardPosition.getLong(BOID);
            paramMap.put("standardposition", aStandardPositionBoId);
            paramMap.put("positiontype", PositionTypeEnum.STANDER_POSITION.getNumber());
            TDCS_TENURE_SERVICE.updateRelationalConfig(paramMap);
        }

        DynamicObject dPosition = nominateBill.getDynamicObject("dposition");
        // Dismiss targets use their own map keyed by "dismissbillid", with the same accumulation
        // across the three calls.
        Map<String, Object> dismissParamMap = Maps.newHashMap();
        dismissParamMap.put("dismissbillid", nominateId);
        dismissParamMap.put("employee", employeeBoId);
        if (dPosition != null) {
            Long dPositionBoId = dPosition.getLong(BOID);
            dismissParamMap.put("position", dPositionBoId);
            dismissParamMap.put("positiontype", PositionTypeEnum.POSITION.getNumber());
            TDCS_TENURE_SERVICE.updateDismissRelationalConfig(dismissParamMap);
        }

        DynamicObject dJob = nominateBill.getDynamicObject("djob");
        if (dJob != null) {
            long dJobBoId = dJob.getLong(BOID);
            dismissParamMap.put("job", dJobBoId);
            dismissParamMap.put("positiontype", PositionTypeEnum.JOB.getNumber());
            TDCS_TENURE_SERVICE.updateDismissRelationalConfig(dismissParamMap);
        }

        DynamicObject dStandardPosition = nominateBill.getDynamicObject("dstandardposition");
        if (dStandardPosition != null) {
            long dStandardPositionBoId = dStandardPosition.getLong(BOID);
            dismissParamMap.put("positiontype", PositionTypeEnum.STANDER_POSITION.getNumber());
            dismissParamMap.put("standardposition", dStandardPositionBoId);
            TDCS_TENURE_SERVICE.updateDismissRelationalConfig(dismissParamMap);
        }

    }

    /**
     * 任命完成后向各活动处理人发送消息
     *
     * @param nominateId
     */
    public void sendMessageByEndAppoint(Long nominateId) {
        // Each activity linked to the bill names its form in "bindbizkey", which also selects the
        // service that returns the handler bill. Activities with no handler bill or no handlers
        // are skipped.
        DynamicObject[] activityDys = ACTV_SERVICE.getActivityByAppointBillId(nominateId);
        //流程激活的节点
        List<String> actFormIds = Arrays.stream(activityDys)
                .map(activityObj -> activityObj.getString("bindbizkey")).collect(Collectors.toList());
        for (String actFormId : actFormIds) {
            IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory.getService(actFormId);
            DynamicObject actBill = activityService.queryActHandlerByNominateId(nominateId);
            if (!Objects.isNull(actBill)) {
                Long actId = actBill.getLong("id");
                // "handler" is a multi-value property, and each row's "fbasedataid_id" is taken as
                // a user id.
                List<Long> userIds = (List<Long>) actBill.getDynamicObjectCollection("handler").stream().map(value -> value.getLong("fbasedataid_id")).collect(Collectors.toList());
                if (!CollectionUtils.isEmpty(userIds)) {
                    String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), actFormId).setParameter("formPkId", String.valueOf(actId)).builder();
                    // The "cadm_rmwc" template links to the activity bill and carries the
                    // nomination id.
                    BosMessageService.sendTemplateMessage(contentUrl, userIds, nominateId, actFormId, "cadm_rmwc", actId);
                }
            }
        }
    }

    /**
     * 查询所有待生效的任命单
     */
    public DynamicObject[] getAllWaitEffectBills(String selectProperties) {
        return NOMINATE_DOMAIN_SERVICE.queryAllWaitEffectBills(selectProperties);
    }

    /**
     * 继续处理任命项的tdcs生效信息
     *
     * @param nominateBill
     */
    public void continueAppointEffect(DynamicObject nominateBill, long employeeId) {
        // The two date checks are independent, so one call can both invalidate and make effective.
        // For example, with appointdate on the 1st, appointenddate on the 10th and today the 15th,
        // both branches run.
        Date date = nominateBill.getDate("appointenddate");
        Date planAppointDate = nominateBill.getDate("appointdate");

        Date now = new Date();
        //如果今天晚于免任日期，使相关任职失效
        if (DateUtil.dayAfter(now, date)) {
            // The objects returned for invalidation are persisted by the updateData call that
            // follows.
            DynamicObject[] dynamicObjects = TENURE_APPLICATION_SERVICE.directInvalidTenure(employeeId, nominateBill);
            TENURE_APPLICATION_SERVICE.updateData(dynamicObjects);
        }
        // True when today is after appointdate or on the same day as it.
        boolean validTenure = DateUtil.dayAfter(now, planAppointDate) ||
                DateUtil.ifEqualsOneDate(now, planAppointDate);
        if (validTenure) {
            DynamicObject tenureNew = TENURE_APPLICATION_SERVICE.directEffectiveTenure(nominateBill);
            // A null result from directEffectiveTenure means nothing is saved.
            if (null == tenureNew) {
                return;
            }
            TENURE_APPLICATION_SERVICE.batchSave(new DynamicObject[]{tenureNew});
        }
    }

    /**
     * Same lookup as queryNominateBillById(long).
     */
    public DynamicObject loadSingle(long pkId) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateBillById(pkId);
    }

    /**
     * Activity bills and their tasks are terminated first, then the main bills' workflow, then
     * submitters are notified. The workflow step catches all exceptions and the task termination
     * step catches its own, so notification still runs after those failures.
     */
    public void batchTerminateAppointBill(DynamicObject[] appointBills) {
        terminateActivityAndWorkflow(appointBills);
        terminateMainBillWorkflow(appointBills);
        sendTerminateMessageToSubmitter(appointBills);
    }

    private void sendTerminateMessageToSubmitter(DynamicObject[] appointBills) {
        for (DynamicObject appointBill : appointBills) {
            // The submitter is read from the bill's "nominateper" reference.
            long submitterId = HRDyObjectPropUtil.getId(appointBill.getDynamicObject("nominateper"));
            long appointBillId = appointBill.getLong("id");
            String formId = appointBill.getDataEntityType().getName();

            String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), formId)
                    .setParameter("formPkId", String.valueOf(appointBillId))
                    .builder();
            // The "cadm_stop" message uses the appointment bill id in both the nomination and the
            // bill position, and links to the bill itself.
            BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(submitterId), appointBillId, formId, "cadm_stop", appointBillId);
        }
    }

    /**
     * Issues a single "termworkflow" operation for the whole array using the form id of the first
     * bill, so all bills must share one form. Exceptions are logged by message only.
     */
    private void terminateMainBillWorkflow(DynamicObject[] appointBills) {
        try {
            List<String> billNos = Arrays.stream(appointBills).map(dynObj -> dynObj.getString("billno")).collect(Collectors.toList());
            LOGGER.info("termworkflow , bills: {}", billNos);

            String formId = appointBills[0].getDataEntityType().getName();

            OperationServiceHelper.executeOperate("termworkflow", formId, appointBills, null);
        } catch (Exception e) {
            LOGGER.error("termworkflow error, {}", e.getMessage());
        }
    }

    private void terminateActivityAndWorkflow(DynamicObject[] appointBills) {
        // Bill ids are parsed from each primary key's string form.
        List<Long> appointBillIds = Arrays.stream(appointBills).map(dataEntity -> Long.valueOf(dataEntity.getPkValue().toString())).collect(Collectors.toList());
        List<DynamicObject> terminateTaskActivityBills = new ArrayList<>();
        // A set merges activity form ids across bills, so each activity service is called once
        // with every bill id.
        Set<String> allTerminateActvFormIds = new HashSet<>();
        for (Long appointBillId : appointBillIds) {
            DynamicObject[] activityObjs = ACTV_SERVICE.getActivityByAppointBillId(appointBillId);
            List<String> actvFormIds = Arrays.stream(activityObjs).map(activityObj -> activityObj.getString("bindbizkey")).collect(Collectors.toList());
            allTerminateActvFormIds.addAll(actvFormIds);
        }
        for (String actvFormId : allTerminateActvFormIds) {
            IActivityBillCommonService activityService = (IActivityBillCommonService) ServiceFactory.getService(actvFormId);
            // Each service terminates its activity bills for all given appointment bills and
            // returns the ones it terminated.
            List<DynamicObject> terminateSuccessActivityBills = activityService.fireTerminateActivity(appointBillIds);
            terminateTaskActivityBills.addAll(terminateSuccessActivityBills);
        }

        try {
            List<Long> instanceTaskIds = terminateTaskActivityBills.stream()
                    .map(terminateTaskActivityBill -> terminateTaskActivityBill.getLong("instanceid"))
                    .collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(instanceTaskIds)) {
                // The first bill's "terminationidea" is used as the reason for every task in the
                // batch.
                String terminateReason = appointBills[0].getString("terminationidea");
                ACTV_SERVICE.batchTerminateTask(instanceTaskIds, terminateReason);
            }
        } catch (Exception e) {
            // On failure, the primary keys of the terminated activity bills are logged for
            // tracing.
            List<Object> billIds = terminateTaskActivityBills.stream()
                    .map(DataEntityBase::getPkValue)
                    .collect(Collectors.toList());
            LOGGER.error("batchTerminateTask error, bill : {}, msg : {}", billIds, e.getMessage());
        }
    }


    /**
     * 根据人员获取任命单
     *
     * @param selectProperties
     * @param employeeId
     * @return
     */
    public DynamicObject[] queryNominateByEmployee(String selectProperties, Long employeeId) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateByEmployee(selectProperties, employeeId);
    }

    /**
     * 根据ids获取任命单
     *
     * @param selectProperties
     * @param pkIds
     * @return
     */
    public DynamicObject[] queryNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateBillsByIds(selectProperties, pkIds);
    }

    public DynamicObject[] queryOriginalNominateBillsByIds(String selectProperties, List<Long> pkIds) {
        return NOMINATE_DOMAIN_SERVICE.queryOriginalNominateBillsByIds(selectProperties, pkIds);
    }

    public void setFieldValueToSourceVid(DynamicObject nominate, String... fieldKeys) {
        NOMINATE_DOMAIN_SERVICE.setFieldValueToSourceVid(nominate, fieldKeys);
    }

    public void updateData(DynamicObject[] dataEntities) {
        NOMINATE_DOMAIN_SERVICE.updateData(dataEntities);
    }

    public DynamicObject[] queryBrewBillsByJob(long personId, long jobId, long currUserId) {
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,entryentity.person,positiontype,brewjob";
        return BREW_BILL_DOMAIN_SERVICE.queryByPersonAndJob(selectProperties, personId, jobId,currUserId);
    }

    public DynamicObject[] queryBrewBillsByStandardPositon(long personId, long standardPositionId, long currUserId) {
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,entryentity.person,positiontype,brewstandardposition";
        return BREW_BILL_DOMAIN_SERVICE.queryByPersonAndStandardPosition(selectProperties, personId, standardPositionId,currUserId);
    }

    /**
     * For each of fifteen reference properties that is set, its "_id" is overwritten with the
     * referenced object's boid value. Null references are left unchanged. For example, an
     * aposition whose boid is 100 sets aposition_id to 100.
     */
    public void setOpBoId(DynamicObject dataEntity) {
        if (null != dataEntity.getDynamicObject("aposition")) {
            DynamicObject aPosition = dataEntity.getDynamicObject("aposition");
            dataEntity.set("aposition_id", aPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("ajob")) {
            DynamicObject aJob = dataEntity.getDynamicObject("ajob");
            dataEntity.set("ajob_id", aJob.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("astandardposition")) {
            DynamicObject aStandardPosition = dataEntity.getDynamicObject("astandardposition");
            dataEntity.set("astandardposition_id", aStandardPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("acompany")) {
            DynamicObject aCompany = dataEntity.getDynamicObject("acompany");
            dataEntity.set("acompany_id", aCompany.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("aadminorg")) {
            DynamicObject aAdminOrg = dataEntity.getDynamicObject("aadminorg");
            dataEntity.set("aadminorg_id", aAdminOrg.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dposition")) {
            DynamicObject dPosition = dataEntity.getDynamicObject("dposition");
            dataEntity.set("dposition_id", dPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("djob")) {
            DynamicObject dJob = dataEntity.getDynamicObject("djob");
            dataEntity.set("djob_id", dJob.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dstandardposition")) {
            DynamicObject dStandardPosition = dataEntity.getDynamicObject("dstandardposition");
            dataEntity.set("dstandardposition_id", dStandardPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dcompany")) {
            DynamicObject dCompany = dataEntity.getDynamicObject("dcompany");
            dataEntity.set("dcompany_id", dCompany.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("dadminorg")) {
            DynamicObject dAdminOrg = dataEntity.getDynamicObject("dadminorg");
            dataEntity.set("dadminorg_id", dAdminOrg.getLong(BOID));
        }
        // The "his" references follow the same pattern as the appoint and dismiss references
        // above.
        if (null != dataEntity.getDynamicObject("bpositionhis")) {
            DynamicObject bPosition = dataEntity.getDynamicObject("bpositionhis");
            dataEntity.set("bpositionhis_id", bPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("bjobhis")) {
            DynamicObject bJob = dataEntity.getDynamicObject("bjobhis");
            dataEntity.set("bjobhis_id", bJob.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("bstandardpositionhis")) {
            DynamicObject bStandardPosition = dataEntity.getDynamicObject("bstandardpositionhis");
            dataEntity.set("bstandardpositionhis_id", bStandardPosition.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("bcompanyhis")) {
            DynamicObject bCompany = dataEntity.getDynamicObject("bcompanyhis");
            dataEntity.set("bcompanyhis_id", bCompany.getLong(BOID));
        }
        if (null != dataEntity.getDynamicObject("badminorghis")) {
            DynamicObject bAdminOrg = dataEntity.getDynamicObject("badminorghis");
            dataEntity.set("badminorghis_id", bAdminOrg.getLong(BOID));
        }
    }

    public DynamicObject queryBrewById(long brewId, long personId, long currUserId) {
        // Selects all three brew target fields, since lookup by id does not fix which kind of
        // target the bill has.
        String selectProperties = "billno,brewdate,brewfollowupper,entryentity.brewcomment,entryentity.person,positiontype,brewstandardposition,brewjob,brewposition";
        return BREW_BILL_DOMAIN_SERVICE.queryByPersonAndId(selectProperties, personId, brewId,currUserId);
    }

    /**
     * 根据权限查询任命单
     *
     * @param selectProperties
     * @param userId
     * @param statusList
     * @param permItemId
     * @return
     */
    public DynamicObject[] queryNominateByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        return NOMINATE_DOMAIN_SERVICE.queryNominateByPermission(selectProperties, userId, statusList, permItemId);
    }

    public List<Map<String, Object>> getNominateRecord(Map<String, Object> params) {
        List<Map<String, Object>> result = NOMINATE_DOMAIN_SERVICE.getNominateRecord(params);
        return result;
    }

    public void updateAppointFinishedTime() {
        NOMINATE_DOMAIN_SERVICE.updateAppointFinishedTime();
    }

    public Map<Long,List<Long>> queryTerminationDepemp(List<Long> brewIds) {
        // An initial capacity of 16. The map is returned empty when no bill matches.
        Map<Long,List<Long>> result = new HashMap<>(16);
        String selectProperties = "brewingbill_id,depemp_id";
        DynamicObject[] nominateBills = NOMINATE_DOMAIN_SERVICE.queryTerminationNominateByBrewIds(selectProperties,brewIds);
        if (nominateBills.length > 0) {
            // Groups depemp ids by brewing bill id. Rows (10,7), (10,8) and (11,9) become
            // {10:[7,8], 11:[9]}.
            result = Arrays.stream(nominateBills)
                    .collect(Collectors.groupingBy(p -> p.getLong("brewingbill_id"), Collectors.mapping(p -> p.getLong("depemp_id"), Collectors.toList())));
        }
        return result;
    }

    /**
     * 维护人员任免变动记录
     *
     * @param nominateId
     */
    public void maintainAppointRemoveRel(long nominateId) {
        // Loads the bill, the appoint record whose dismissal bill is this one, and the appoint
        // record created by this one. An appoint-kind bill with the special type writes one
        // "reappointment" record joining both records. Other appoint-kind bills optionally update
        // the old record and then insert the new one. Any other kind updates the old record as a
        // dismissal.
        DynamicObject nominateBill = NOMINATE_DOMAIN_SERVICE.queryNominateBillById("person_id,employee_id,appointenddate,appointtype_id,applykind,dismisstenure", nominateId);
        String selectProperties = "id,person_id,employee_id,appointid,dismissbillid,positiontype,standardposition_id,position_id,job_id,cadrecat_id,adminorg_id,appointdate,appointreason,isprimappoint,pptreasongroup_id,appointtype_id,apptreasongroup_id";
        DynamicObject dismissRecord = APPOINT_RECORD_SERVICE.queryAppointRecordByDismissId(selectProperties, nominateId);
        DynamicObject appointRecord = APPOINT_RECORD_SERVICE.queryAppointRecordByAppointId(selectProperties, nominateId);

        if (ApplyKindEnum.APPOINT.getNumber().equals(nominateBill.getString("applykind"))) {
            long appointTypeId = nominateBill.getLong("appointtype_id");
            if (1472625044948646912L == appointTypeId) {
                // The reappointment record needs both records, so nothing is written if either is
                // missing.
                if (dismissRecord == null || appointRecord == null) {
                    return;
                }

                //新增人员变动记录
                Map<String, Object> newRecordParam = buildCommonAppointRemoveRelParam("1", appointRecord);
                newRecordParam.put("datatype", "reappointment");
                newRecordParam.put("appointrecordid", dismissRecord.getLong("id"));
                newRecordParam.put("newappointrecordid", appointRecord.getLong("id"));
                newRecordParam.put("dismissdate", nominateBill.getDate("appointenddate"));
                // These keys exist only when the builder found an effective release bill, so the
                // copies are conditional.
                if (newRecordParam.containsKey("appointdispatchdate")) {
                    newRecordParam.put("dismissdispatchdate", newRecordParam.get("appointdispatchdate"));
                }
                if (newRecordParam.containsKey("appointdispatchnymber")) {
                    newRecordParam.put("dismissdispatchnymber", newRecordParam.get("appointdispatchnymber"));
                }
                Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(newRecordParam);
                LOGGER.info("Insert new record, result:{}", result);
            } else {
                DynamicObject dismissTenure = nominateBill.getDynamicObject("dismisstenure");
                // The old record is updated only when the bill has a dismisstenure and a dismissal
                // record exists. The insert below runs either way.
                if (dismissTenure != null && dismissRecord != null) {
                    //更新原任记录
                    Map<String, Object> oldRecordParam = buildCommonAppointRemoveRelParam("2", dismissRecord);
                    oldRecordParam.put("datatype", "update");
                    oldRecordParam.put("appointrecordid", dismissRecord.getLong("id"));
                    oldRecordParam.put("dismissdate", nominateBill.getDate("appointenddate"));
                    Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(oldRecordParam);
                    LOGGER.info("Update old record, result:{}", result);
                }

                //新增任命记录
                Map<String, Object> newRecordParam = buildCommonAppointRemoveRelParam("1", appointRecord);
                newRecordParam.put("datatype", "insert");
                newRecordParam.put("appointrecordid", appointRecord.getLong("id"));
                Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(newRecordParam);
                LOGGER.info("Insert new record, result:{}", result);
            }
        } else {
            //免任
            //更新原任记录
            Map<String, Object> oldRecordParam = buildCommonAppointRemoveRelParam("2", dismissRecord);
            oldRecordParam.put("datatype", "update");
            oldRecordParam.put("appointrecordid", dismissRecord.getLong("id"));
            oldRecordParam.put("dismissdate", nominateBill.getDate("appointenddate"));
            // For dismissals, the bill's appointment type is sent as the dismissal type.
            oldRecordParam.put("dismisstypeid", nominateBill.getLong("appointtype_id"));
            Map<String, Object> result = ExternalDataService.insertOrUpdateAppointRemoveRel(oldRecordParam);
            LOGGER.info("Update old record, result:{}", result);
        }
    }

    /**
     * Copies the record's person, employee, position, job, cadre category, org, type, date, reason
     * and primary flag into a new map tagged with appointTypeStatus. A null record returns an
     * empty map. "1" adds appoint dispatch date and number from the effective release bill found
     * by appointid, and "2" adds dismiss ones found by dismissbillid. Any other status adds
     * neither.
     */
    public Map<String, Object> buildCommonAppointRemoveRelParam(String appointTypeStatus, DynamicObject appointRecord) {
        Map<String, Object> param = new HashMap<>(16);
        if (appointRecord == null) {
            return param;
        }
        param.put("personid", appointRecord.getLong("person_id"));
        param.put("employeeid", appointRecord.getLong("employee_id"));
        param.put("stdpositionvid", appointRecord.getLong("standardposition_id"));
        param.put("positionvid", appointRecord.getLong("position_id"));
        param.put("jobvid", appointRecord.getLong("job_id"));
        param.put("apositiontype", appointRecord.getString("positiontype"));
        param.put("cadrecatid", appointRecord.getLong("cadrecat_id"));
        param.put("adminorgvid", appointRecord.getLong("adminorg_id"));
        param.put("appointtypeid", appointRecord.getLong("appointtype_id"));
        param.put("appointdate", appointRecord.getDate("appointdate"));
        param.put("appointreason", appointRecord.getString("appointreason"));
        param.put("isprimappoint", appointRecord.getBoolean("isprimappoint"));
        // Key names are used as spelled. maintainAppointRemoveRel reads "appointdispatchnymber" by
        // the same spelling.
        param.put("apptreasonggroupid", appointRecord.getLong("apptreasongroup_id"));
        param.put("appointtypestatus", appointTypeStatus);
        if ("1".equals(appointTypeStatus)) {
            long appointId = appointRecord.getLong("appointid");
            // A missing release bill leaves the dispatch keys out rather than putting null values.
            DynamicObject releaseBill = releaseBillApplicationService.getEffectiveReleaseBillByNominateId(appointId);
            if (releaseBill != null) {
                param.put("appointdispatchdate", releaseBill.getDate("releasetime"));
                param.put("appointdispatchnymber", releaseBill.getString("relsfilenum"));
            }
        } else if ("2".equals(appointTypeStatus)) {
            long dismissBillId = appointRecord.getLong("dismissbillid");
            DynamicObject releaseBill = releaseBillApplicationService.getEffectiveReleaseBillByNominateId(dismissBillId);
            if (releaseBill != null) {
                param.put("dismissdispatchdate", releaseBill.getDate("releasetime"));
                param.put("dismissdispatchnymber", releaseBill.getString("relsfilenum"));
            }
        }
        return param;
    }

}
