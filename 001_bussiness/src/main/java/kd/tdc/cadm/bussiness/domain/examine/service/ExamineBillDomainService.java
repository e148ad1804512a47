package kd.tdc.cadm.bussiness.domain.examine.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.entityservice.ExamResultPlanEntityService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamCoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamineStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 考察单 领域服务
 * Exam plan and result plan lookups are passed on to the exam plan entity services, as the exped
 * services do.
 */
public class ExamineBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(ExamineBillDomainService.class);
    private static final HRBaseServiceHelper EXAMINE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_examinebill");
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);
    private final ExamineCoopDomainService EXAMINE_COOP_DOMAIN_SERVICE = ServiceFactory.getService(ExamineCoopDomainService.class);
    private final ExamPlanEntityService EXAM_PLAN_ENTITY_SERVICE = ServiceFactory.getService(ExamPlanEntityService.class);
    private final ExamResultPlanEntityService EXAM_RESULT_PLAN_ENTITY_SERVICE = ServiceFactory.getService(ExamResultPlanEntityService.class);

    /**
     * Reuses the non-deleted bill for this nominate bill and activity, so resubmitting does not
     * create a duplicate. Every call resets the status to NOT_TRIGGER.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());

        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,examinestatus,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});

        if (HRObjectUtils.isEmpty(examineBill)) {
            examineBill = EXAMINE_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        examineBill.set("examinestatus", ExamineStatusEnum.NOT_TRIGGER.getNumber());
        examineBill.set("nominatebill", nominateId);

        examineBill.set("billno", nominateBill.get("billno"));
        examineBill.set("person", nominateBill.get("person"));
        examineBill.set("matchactv", matchActivityId);
        examineBill.set("org", nominateBill.get("org"));
        // When no user is bound to the request (id 0), user 1 is recorded as creator instead.
        examineBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        examineBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(examineBill, handlers);
        EXAMINE_BILL_REPOSITORY.saveOne(examineBill);
        return examineBill;
    }

    /**
     * Returns the empty query result unchanged when no live bill exists. Otherwise moves the bill
     * to TO_BE_EXAMINE and restarts its clock at now.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,examinestatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        if (HRObjectUtils.isEmpty(examineBill)) {
            LOG.error("trigger# non examineBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return examineBill;
        }

        examineBill.set("billstatus", "A");
        examineBill.set("auditstatus", "A");
        examineBill.set("examinestatus", ExamineStatusEnum.TO_BE_EXAMINE.getNumber());
        Date nowDate = new Date();
        examineBill.set("createtime", nowDate);
        int sla = examineBill.getInt("sla");
        // sla is in hours. With sla 0 any existing deadline is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            examineBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(examineBill, approverIds);
        examineBill.set("instanceid", instanceId);
        EXAMINE_BILL_REPOSITORY.updateDataOne(examineBill);
        return examineBill;
    }

    /**
     * Matches on the nominate bill only. Returns the query result, which may be empty, and saves
     * only when a bill was found.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = EXAMINE_BILL_REPOSITORY.queryOne("examinestatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set("examinestatus", ExamineStatusEnum.NOT_TRIGGER.getNumber());
            EXAMINE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = EXAMINE_BILL_REPOSITORY.queryOriginalOne("id,examinestatus", filters);
        // A missing bill maps to an empty status, so it fails the check below.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("examinestatus");
        if (!HRStringUtils.equals(status, ExamineStatusEnum.TO_BE_EXAMINE.getNumber())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只可撤销待考察状态的单据", "ExamineBillDomainService_0", "tdc-cadm-business"));
        }

        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * A bill that was never triggered stays as is and needs no message. Any triggered bill is
     * soft-deleted by setting DEL. The returned bill is null when none matches.
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDeleteFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("id,billno,examinestatus,instanceid,handler", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        if (examineBill != null && !ExamineStatusEnum.NOT_TRIGGER.getNumber().equals(examineBill.getString("examinestatus"))) {
            needSendMsg = Boolean.TRUE;
            examineBill.set("examinestatus", ExamineStatusEnum.DEL.getNumber());
            EXAMINE_BILL_REPOSITORY.updateDataOne(examineBill);
        }
        return Tuple.create(examineBill, needSendMsg);
    }

    /**
     * Only bills waiting for or under examination are terminated; their unhandled coops are
     * terminated too. The returned list holds only terminated bills whose handlers were messaged.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] examineBills = EXAMINE_BILL_REPOSITORY.query("id,billstatus,auditstatus,examinestatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // 可以终止的状态
        List<String> canTerminatedStatusList = Lists.newArrayList(ExamineStatusEnum.TO_BE_EXAMINE.getNumber(), ExamineStatusEnum.IN_EXAMINE.getNumber());
        if (!HRArrayUtils.isEmpty(examineBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            List<Long> terminatedExamineIds = new ArrayList<>(examineBills.length);
            Arrays.stream(examineBills).forEach(examineBill -> {
                if (!canTerminatedStatusList.contains(examineBill.getString("examinestatus"))) {
                    return;
                }
                examineBill.set("billstatus", "F");
                examineBill.set("auditstatus", "F");
                examineBill.set("examinestatus", ExamineStatusEnum.TERMINATED.getNumber());
                examineBill.set("modifytime", date);
                examineBill.set("modifier", currUserId);
                Long examineBillId = examineBill.getLong("id");
                terminatedExamineIds.add(examineBillId);
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(examineBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    // Saved as terminated, but gets no message and is not returned.
                    return;
                }
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_examinebill").setParameter("formPkId", String.valueOf(examineBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, examineBill.getLong("nominatebill.id"),
                        "cadm_examinebill", "cadm_stop", examineBillId);
                terminateSuccessActivityBills.add(examineBill);
            });
            EXAMINE_BILL_REPOSITORY.update(examineBills);
            // 终止考察下未处理的考察协作
            if (!CollectionUtils.isEmpty(terminatedExamineIds)) {
                EXAMINE_COOP_DOMAIN_SERVICE.terminationUnHandledExamCoop(terminatedExamineIds, ExamCoopStatusEnum.TERMINATED, "cadm_stopexam");
            }
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        return EXAMINE_BILL_REPOSITORY.queryOne("handler", new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * The reject operation has already set the status of the bills; they are saved as given.
     */
    public void rejectBill(DynamicObject[] examineBills) {
        EXAMINE_BILL_REPOSITORY.updateDatas(examineBills);
    }

    public DynamicObject[] queryExamineBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return EXAMINE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return EXAMINE_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject queryOriginalOneById(String selectProperties, Long id) {
        return EXAMINE_BILL_REPOSITORY.queryOriginalOne(selectProperties, id);
    }

    /**
     * Deleted bills are left out.
     */
    public DynamicObject[] queryOriginalOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("examinestatus", QCP.not_equals, ExamineStatusEnum.DEL.getNumber());
        return EXAMINE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * 根据考察计划ID查询
     */
    public DynamicObject queryExamPlanByExamPlanId(String selectProperties, long examPlanId) {
        return EXAM_PLAN_ENTITY_SERVICE.queryExamPlanById(selectProperties, examPlanId);
    }

    /**
     * 根据考察计划ID查询计划分录
     */
    public DynamicObject[] queryExamPlanEntryById(String selectProperties, long examPlanId) {
        return EXAM_PLAN_ENTITY_SERVICE.queryExamPlanEntryById(selectProperties, examPlanId);
    }

    /**
     * 查看考察结果方案
     */
    public DynamicObject queryExamResultPlanByExamResultPlanId(String selectProperties, Long examResultPlanId) {
        return EXAM_RESULT_PLAN_ENTITY_SERVICE.queryExamResultPlanById(selectProperties, examResultPlanId);
    }

    public void updateData(DynamicObject[] examineBills) {
        EXAMINE_BILL_REPOSITORY.updateDatas(examineBills);
    }

    /**
     * Writes the share of coops that have a handler (a coop gets one when it is handled) to
     * examcoopratio, with one decimal rounded half up and ".0" stripped: 2 of 3 gives "66.7%",
     * 1 of 2 gives "50%", none gives "0%".
     */
    public void updateExamCoopRatio(Long examineId, DynamicObject[] examCoops) {
        long handlerNum = Arrays.stream(examCoops).filter(examCoop -> examCoop.getDynamicObject("handler") != null).count() * 100;
        BigDecimal ratio = BigDecimal.ZERO;
        if (handlerNum != 0) {
            ratio = new BigDecimal(handlerNum).divide(new BigDecimal(examCoops.length), 1, BigDecimal.ROUND_HALF_UP);
        }
        String ratioStr = ratio.toString() + "%";
        DynamicObject examineBill = EXAMINE_BILL_REPOSITORY.queryOne("examcoopratio", examineId);
        examineBill.set("examcoopratio", ratioStr.replace(".0", ""));
        EXAMINE_BILL_REPOSITORY.updateDataOne(examineBill);
    }

    /**
     * 根据权限查询考察单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_examinebill", userId, permItemId);

        // A null or empty statusList applies no status restriction.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("examinestatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }

        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return EXAMINE_BILL_REPOSITORY.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }
}
