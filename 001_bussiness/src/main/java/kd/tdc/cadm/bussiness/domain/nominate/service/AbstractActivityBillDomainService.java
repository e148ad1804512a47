package kd.tdc.cadm.bussiness.domain.nominate.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 活动单 领域服务 公共逻辑
 * The activity bills (examine, appoint audit, issue, release, review) follow the nominate bill in
 * the same way and differ only in entity, status field and status codes, which the subclass
 * passes to the constructor. Bill-specific steps are the hooks below.
 */
public abstract class AbstractActivityBillDomainService implements IActivityBillCommonService {
    private final Log LOG = LogFactory.getLog(getClass());
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);

    private final HRBaseServiceHelper billRepository;
    private final String entityName;
    private final String billName;
    private final String statusField;
    private final String notTriggerStatus;
    private final String toBeHandledStatus;
    private final String delStatus;
    private final String terminatedStatus;
    private final List<String> canTerminatedStatusList;

    /**
     * @param billRepository          repository of the activity bill entity
     * @param entityName              activity bill entity, also the form of the message link
     * @param billName                name of the bill in log lines
     * @param statusField             status field of the bill
     * @param notTriggerStatus        status of a bill not triggered yet
     * @param toBeHandledStatus       status of a triggered bill waiting for its handler
     * @param delStatus               status of a soft-deleted bill
     * @param terminatedStatus        status of a terminated bill
     * @param canTerminatedStatusList statuses in which a bill can be terminated
     */
    protected AbstractActivityBillDomainService(HRBaseServiceHelper billRepository, String entityName, String billName,
            String statusField, String notTriggerStatus, String toBeHandledStatus, String delStatus, String terminatedStatus,
            List<String> canTerminatedStatusList) {
        this.billRepository = billRepository;
        this.entityName = entityName;
        this.billName = billName;
        this.statusField = statusField;
        this.notTriggerStatus = notTriggerStatus;
        this.toBeHandledStatus = toBeHandledStatus;
        this.delStatus = delStatus;
        this.terminatedStatus = terminatedStatus;
        this.canTerminatedStatusList = canTerminatedStatusList;
    }

    /**
     * 撤销校验不通过时的提示
     */
    protected abstract String getUnSubmitFailMessage();

    /**
     * Runs after fireTerminateActivity has saved the bills, with the ids of the bills it terminated
     * (never empty), whether their handlers were messaged or not. Does nothing by default.
     */
    protected void afterTerminateBills(List<Long> terminatedBillIds) {
    }

    /**
     * Reuses the non-deleted bill for this nominate bill and activity, so resubmitting does not
     * create a duplicate. Every call resets the status to the not-triggered status.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        DynamicObject activityBill = billRepository.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator," + statusField + ",sla",
                getLiveBillFilters(nominateId, matchActivityId));

        if (HRObjectUtils.isEmpty(activityBill)) {
            activityBill = billRepository.generateEmptyDynamicObject();
        }

        activityBill.set(statusField, notTriggerStatus);
        activityBill.set("nominatebill", nominateId);

        activityBill.set("billno", nominateBill.get("billno"));
        activityBill.set("person", nominateBill.get("person"));
        activityBill.set("matchactv", matchActivityId);
        activityBill.set("org", nominateBill.get("org"));
        // When no user is bound to the request (id 0), user 1 is recorded as creator instead.
        activityBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        activityBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(activityBill, handlers);
        billRepository.saveOne(activityBill);
        return activityBill;
    }

    /**
     * Returns the empty query result unchanged when no live bill exists. Otherwise moves the bill
     * to the to-be-handled status and restarts its clock at now.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        DynamicObject activityBill = billRepository.queryOne("id,billno,billstatus,auditstatus," + statusField + ",createtime,handler,instanceid,deadline,sla",
                getLiveBillFilters(nominateId, activityId));

        if (HRObjectUtils.isEmpty(activityBill)) {
            LOG.error("trigger# non " + billName + " to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return activityBill;
        }

        activityBill.set("billstatus", "A");
        activityBill.set("auditstatus", "A");
        activityBill.set(statusField, toBeHandledStatus);
        Date nowDate = new Date();
        activityBill.set("createtime", nowDate);
        int sla = activityBill.getInt("sla");
        // sla is in hours. With sla 0 any existing deadline is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            activityBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(activityBill, approverIds);
        activityBill.set("instanceid", instanceId);
        billRepository.updateDataOne(activityBill);
        return activityBill;
    }

    /**
     * Matches the non-deleted bill of the nominate bill. Returns the query result, which may be empty, and saves
     * only when a bill was found.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId),
                new QFilter(statusField, QCP.not_equals, delStatus)};
        DynamicObject nextBill = billRepository.queryOne(statusField + ", id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set(statusField, notTriggerStatus);
            billRepository.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId),
                new QFilter(statusField, QCP.not_equals, delStatus)};
        DynamicObject nextBill = billRepository.queryOriginalOne("id," + statusField, filters);
        // A missing bill maps to an empty status, so it fails the check below.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString(statusField);
        if (!HRStringUtils.equals(status, toBeHandledStatus)) {
            return Tuple.create(Boolean.FALSE, getUnSubmitFailMessage());
        }

        return Tuple.create(Boolean.TRUE, "");
    }

    /**
     * A bill that was never triggered stays as is and needs no message. Any triggered bill is
     * soft-deleted by setting DEL. The returned bill is null when none matches.
     */
    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        DynamicObject activityBill = billRepository.queryOne("id,billno," + statusField + ",instanceid,handler", getLiveBillFilters(nominateId, activityId));
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        if (activityBill != null && !notTriggerStatus.equals(activityBill.getString(statusField))) {
            needSendMsg = Boolean.TRUE;
            activityBill.set(statusField, delStatus);
            billRepository.updateDataOne(activityBill);
        }
        return Tuple.create(activityBill, needSendMsg);
    }

    /**
     * Only bills in one of the terminable statuses are terminated. The returned list holds only
     * terminated bills whose handlers were messaged.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] activityBills = billRepository.query("id,billstatus,auditstatus," + statusField + ",modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        if (!HRArrayUtils.isEmpty(activityBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            List<Long> terminatedBillIds = new ArrayList<>(activityBills.length);
            Arrays.stream(activityBills).forEach(activityBill -> {
                // 可以终止的状态
                if (!canTerminatedStatusList.contains(activityBill.getString(statusField))) {
                    return;
                }
                activityBill.set("billstatus", "F");
                activityBill.set("auditstatus", "F");
                activityBill.set(statusField, terminatedStatus);
                activityBill.set("modifytime", date);
                activityBill.set("modifier", currUserId);
                Long activityBillId = activityBill.getLong("id");
                terminatedBillIds.add(activityBillId);
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(activityBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    // Saved as terminated, but gets no message and is not returned.
                    return;
                }
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), entityName).setParameter("formPkId", String.valueOf(activityBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, activityBill.getLong("nominatebill.id"),
                        entityName, "cadm_stop", activityBillId);
                terminateSuccessActivityBills.add(activityBill);
            });
            billRepository.update(activityBills);
            if (!CollectionUtils.isEmpty(terminatedBillIds)) {
                afterTerminateBills(terminatedBillIds);
            }
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        return queryOneByNominateId("handler", nominateId);
    }

    /**
     * The non-deleted bill of the nominate bill.
     */
    public DynamicObject queryOneByNominateId(String selectProperties, Long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter(statusField, QCP.not_equals, delStatus);
        return billRepository.queryOne(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * 根据权限查询活动单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter(entityName, userId, permItemId);

        // A null or empty statusList applies no status restriction.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter(statusField, QCP.in, statusList);
            qFilters.add(qFilter);
        }

        // Results are always limited to bills where the user is a handler.
        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return billRepository.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }

    /**
     * The non-deleted bill of the nominate bill for the activity.
     */
    private QFilter[] getLiveBillFilters(Long nominateId, Long activityId) {
        return new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId),
                new QFilter("matchactv", QCP.equals, activityId), new QFilter(statusField, QCP.not_equals, delStatus)};
    }

    /**
     * The share of count in total as a percentage with one decimal, rounded half up and ".0"
     * stripped: 2 of 3 gives "66.7%", 1 of 2 gives "50%"; a zero total gives "0%".
     */
    protected static String getRatio(long count, long total) {
        if (total == 0) {
            return "0%";
        }
        BigDecimal ratio = new BigDecimal(count * 100).divide(new BigDecimal(total), 1, BigDecimal.ROUND_HALF_UP);
        return (ratio.toString() + "%").replace(".0", "");
    }
}
