package kd.tdc.cadm.bussiness.domain.issue.service;

import com.google.common.collect.Lists;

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
import kd.tdc.cadm.bussiness.domain.issue.enums.IssueStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 签发单 领域服务
 */
public class IssueBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(IssueBillDomainService.class);
    private static final HRBaseServiceHelper ISSUE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointissue");
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);

    /**
     * Reuses the non-deleted bill for this nominate bill and activity, so resubmitting does not
     * create a duplicate. Every call resets the status to UN_TRIGGER.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());

        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,issuestatus,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});

        if (HRObjectUtils.isEmpty(issueBill)) {
            issueBill = ISSUE_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        issueBill.set("issuestatus", IssueStatusEnum.UN_TRIGGER.getNumber());
        issueBill.set("nominatebill", nominateId);

        issueBill.set("billno", nominateBill.get("billno"));
        issueBill.set("person", nominateBill.get("person"));
        issueBill.set("matchactv", matchActivityId);
        issueBill.set("org", nominateBill.get("org"));
        // When no user is bound to the request (id 0), user 1 is recorded as creator instead.
        issueBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        issueBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(issueBill, handlers);
        ISSUE_BILL_REPOSITORY.saveOne(issueBill);
        return issueBill;
    }

    /**
     * Returns the empty query result unchanged when no live bill exists. Otherwise moves the bill
     * to TOBE_ISSUE and restarts its clock at now.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,issuestatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        if (HRObjectUtils.isEmpty(issueBill)) {
            LOG.error("trigger# non issueBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return issueBill;
        }

        issueBill.set("billstatus", "A");
        issueBill.set("auditstatus", "A");
        issueBill.set("issuestatus", IssueStatusEnum.TOBE_ISSUE.getNumber());
        Date nowDate = new Date();
        issueBill.set("createtime", nowDate);
        int sla = issueBill.getInt("sla");
        // sla is in hours. With sla 0 any existing deadline is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            issueBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(issueBill, approverIds);
        issueBill.set("instanceid", instanceId);
        ISSUE_BILL_REPOSITORY.updateDataOne(issueBill);
        return issueBill;
    }

    /**
     * Matches on the nominate bill only. Returns the query result, which may be empty, and saves
     * only when a bill was found.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = ISSUE_BILL_REPOSITORY.queryOne("issuestatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set("issuestatus", IssueStatusEnum.UN_TRIGGER.getNumber());
            ISSUE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = ISSUE_BILL_REPOSITORY.queryOriginalOne("id,issuestatus", filters);
        // A missing bill maps to an empty status, so it fails the check below.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("issuestatus");
        if (!HRStringUtils.equals(status, IssueStatusEnum.TOBE_ISSUE.getNumber())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只可撤销待签发状态的单据", "IssueBillDomainService_0", "tdc-cadm-business"));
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
        QFilter notDeleteFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        DynamicObject issueBill = ISSUE_BILL_REPOSITORY.queryOne("id,billno,issuestatus,instanceid,handler", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        if (issueBill != null && !IssueStatusEnum.UN_TRIGGER.getNumber().equals(issueBill.getString("issuestatus"))) {
            needSendMsg = Boolean.TRUE;
            issueBill.set("issuestatus", IssueStatusEnum.DEL.getNumber());
            ISSUE_BILL_REPOSITORY.updateDataOne(issueBill);
        }
        return Tuple.create(issueBill, needSendMsg);
    }

    /**
     * Only bills waiting to be issued are terminated. The returned list holds only terminated
     * bills whose handlers were messaged.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] issueBills = ISSUE_BILL_REPOSITORY.query("id,billstatus,auditstatus,issuestatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // 可以终止的状态
        List<String> canTerminatedStatusList = Lists.newArrayList(IssueStatusEnum.TOBE_ISSUE.getNumber());
        if (!HRArrayUtils.isEmpty(issueBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(issueBills).forEach(issueBill -> {
                if (!canTerminatedStatusList.contains(issueBill.getString("issuestatus"))) {
                    return;
                }
                issueBill.set("billstatus", "F");
                issueBill.set("auditstatus", "F");
                issueBill.set("issuestatus", IssueStatusEnum.TERMINATED.getNumber());
                issueBill.set("modifytime", date);
                issueBill.set("modifier", currUserId);
                Long issueBillId = issueBill.getLong("id");
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(issueBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    // Saved as terminated, but gets no message and is not returned.
                    return;
                }
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_appointissue").setParameter("formPkId", String.valueOf(issueBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, issueBill.getLong("nominatebill.id"),
                        "cadm_appointissue", "cadm_stop", issueBillId);
                terminateSuccessActivityBills.add(issueBill);
            });
            ISSUE_BILL_REPOSITORY.update(issueBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        return queryOneByNominateId("handler", nominateId);
    }

    /**
     * The reject operation has already set the status of the bills; they are saved as given.
     */
    public void rejectBill(DynamicObject[] issueBills) {
        ISSUE_BILL_REPOSITORY.updateDatas(issueBills);
    }

    public DynamicObject[] queryIssueBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryOriginalIssueBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return ISSUE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * The non-deleted bill of the nominate bill.
     */
    public DynamicObject queryOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("issuestatus", QCP.not_equals, IssueStatusEnum.DEL.getNumber());
        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * 根据任免单据id 获取 对应的 已签发的 签发单
     */
    public DynamicObject getEffectiveIssueBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter statusFilter = new QFilter("issuestatus", QCP.equals, IssueStatusEnum.HAS_ISSUED.getNumber());

        String selectProperties = "id,appnoticedoc,issuetime,issuebatchnum";

        return ISSUE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    public DynamicObject[] getByIssueBatchNum(String selectProperties, String batchNum) {
        QFilter numFilter = new QFilter("issuebatchnum", QCP.equals, batchNum);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    /**
     * 根据权限查询签发单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointissue", userId, permItemId);

        // A null or empty statusList applies no status restriction.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("issuestatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }

        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return ISSUE_BILL_REPOSITORY.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }
}
