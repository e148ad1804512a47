package kd.tdc.cadm.bussiness.domain.appointaudit.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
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
import kd.tdc.cadm.bussiness.domain.appointaudit.entityservice.AuditSchemeEntityService;
import kd.tdc.cadm.bussiness.domain.appointaudit.enums.AppointAuditStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 资格审查单 领域服务
 */
public class AppointAuditDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(AppointAuditDomainService.class);
    private static final HRBaseServiceHelper AUDIT_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointaudit");
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);
    private final AuditSchemeEntityService AUDIT_SCHEME_ENTITY_SERVICE = ServiceFactory.getService(AuditSchemeEntityService.class);

    /**
     * Reuses the non-deleted bill for this nominate bill and activity, so resubmitting does not
     * create a duplicate. Every call resets the status to NOT_TRIGGER.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("appoauditstatus", QCP.not_equals, AppointAuditStatusEnum.DEL.getNumber());

        DynamicObject auditBill = AUDIT_BILL_REPOSITORY.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,appoauditstatus,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});

        if (HRObjectUtils.isEmpty(auditBill)) {
            auditBill = AUDIT_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        auditBill.set("appoauditstatus", AppointAuditStatusEnum.NOT_TRIGGER.getNumber());
        auditBill.set("nominatebill", nominateId);

        auditBill.set("billno", nominateBill.get("billno"));
        auditBill.set("person", nominateBill.get("person"));
        auditBill.set("matchactv", matchActivityId);
        auditBill.set("org", nominateBill.get("org"));
        // When no user is bound to the request (id 0), user 1 is recorded as creator instead.
        auditBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        auditBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(auditBill, handlers);
        AUDIT_BILL_REPOSITORY.saveOne(auditBill);
        return auditBill;
    }

    /**
     * Returns the empty query result unchanged when no live bill exists. Otherwise moves the bill
     * to TO_BE_AUDIT and restarts its clock at now.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("appoauditstatus", QCP.not_equals, AppointAuditStatusEnum.DEL.getNumber());
        DynamicObject auditBill = AUDIT_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,appoauditstatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        if (HRObjectUtils.isEmpty(auditBill)) {
            LOG.error("trigger# non auditBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return auditBill;
        }

        auditBill.set("billstatus", "A");
        auditBill.set("auditstatus", "A");
        auditBill.set("appoauditstatus", AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        Date nowDate = new Date();
        auditBill.set("createtime", nowDate);
        int sla = auditBill.getInt("sla");
        // sla is in hours. With sla 0 any existing deadline is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            auditBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(auditBill, approverIds);
        auditBill.set("instanceid", instanceId);
        AUDIT_BILL_REPOSITORY.updateDataOne(auditBill);
        return auditBill;
    }

    /**
     * Matches on the nominate bill only. Returns the query result, which may be empty, and saves
     * only when a bill was found.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = AUDIT_BILL_REPOSITORY.queryOne("appoauditstatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set("appoauditstatus", AppointAuditStatusEnum.NOT_TRIGGER.getNumber());
            AUDIT_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = AUDIT_BILL_REPOSITORY.queryOriginalOne("id,appoauditstatus", filters);
        // A missing bill maps to an empty status, so it fails the check below.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("appoauditstatus");
        if (!HRStringUtils.equals(status, AppointAuditStatusEnum.TO_BE_AUDIT.getNumber())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只可撤销待审查状态的单据", "AppointAuditDomainService_0", "tdc-cadm-business"));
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
        QFilter notDeleteFilter = new QFilter("appoauditstatus", QCP.not_equals, AppointAuditStatusEnum.DEL.getNumber());
        DynamicObject auditBill = AUDIT_BILL_REPOSITORY.queryOne("id,billno,appoauditstatus,instanceid,handler", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        if (auditBill != null && !AppointAuditStatusEnum.NOT_TRIGGER.getNumber().equals(auditBill.getString("appoauditstatus"))) {
            needSendMsg = Boolean.TRUE;
            auditBill.set("appoauditstatus", AppointAuditStatusEnum.DEL.getNumber());
            AUDIT_BILL_REPOSITORY.updateDataOne(auditBill);
        }
        return Tuple.create(auditBill, needSendMsg);
    }

    /**
     * Only bills waiting for the audit are terminated. The returned list holds only terminated
     * bills whose handlers were messaged.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] auditBills = AUDIT_BILL_REPOSITORY.query("id,billstatus,auditstatus,appoauditstatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // 可以终止的状态
        List<String> canTerminatedStatusList = Lists.newArrayList(AppointAuditStatusEnum.TO_BE_AUDIT.getNumber());
        if (!HRArrayUtils.isEmpty(auditBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(auditBills).forEach(auditBill -> {
                if (!canTerminatedStatusList.contains(auditBill.getString("appoauditstatus"))) {
                    return;
                }
                auditBill.set("billstatus", "F");
                auditBill.set("auditstatus", "F");
                auditBill.set("appoauditstatus", AppointAuditStatusEnum.TERMINATED.getNumber());
                auditBill.set("modifytime", date);
                auditBill.set("modifier", currUserId);
                Long auditBillId = auditBill.getLong("id");
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(auditBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    // Saved as terminated, but gets no message and is not returned.
                    return;
                }
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_appointaudit").setParameter("formPkId", String.valueOf(auditBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, auditBill.getLong("nominatebill.id"),
                        "cadm_appointaudit", "cadm_stop", auditBillId);
                terminateSuccessActivityBills.add(auditBill);
            });
            AUDIT_BILL_REPOSITORY.update(auditBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        return queryAuditByAppointId("handler", nominateId);
    }

    /**
     * Loads the current version of the audit scheme (auditSchemeId is its boid) and copies its
     * audit item rows (item and whether it is required) into the audit bill, replacing any rows
     * the bill had. The bill also keeps the scheme it was built from. A missing scheme leaves the
     * bill unchanged.
     */
    public void initByAuditScheme(DynamicObject auditBill, Long auditSchemeId) {
        DynamicObject auditScheme = AUDIT_SCHEME_ENTITY_SERVICE.queryAuditScheme("id,audititementry.audititems,audititementry.require", auditSchemeId, "1");
        if (HRObjectUtils.isEmpty(auditScheme)) {
            LOG.error("initByAuditScheme# non auditScheme, auditSchemeId is {}", auditSchemeId);
            return;
        }
        DynamicObject bill = AUDIT_BILL_REPOSITORY.queryOne("id,auditscheme,audititementry.audititems,audititementry.require", auditBill.getLong("id"));
        bill.set("auditscheme", auditScheme.getLong("id"));
        DynamicObjectCollection billItems = bill.getDynamicObjectCollection("audititementry");
        billItems.clear();
        for (DynamicObject schemeItem : auditScheme.getDynamicObjectCollection("audititementry")) {
            DynamicObject billItem = billItems.addNew();
            billItem.set("audititems", schemeItem.get("audititems"));
            billItem.set("require", schemeItem.get("require"));
        }
        AUDIT_BILL_REPOSITORY.updateDataOne(bill);
    }

    /**
     * The reject operation has already set the status of the bills; they are saved as given.
     */
    public void rejectBill(DynamicObject[] auditBills) {
        AUDIT_BILL_REPOSITORY.updateDatas(auditBills);
    }

    public DynamicObject[] queryAuditBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return AUDIT_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return AUDIT_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    public DynamicObject queryAuditByAppointId(String selectProperties, Long appointId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, appointId);
        QFilter notDelFilter = new QFilter("appoauditstatus", QCP.not_equals, AppointAuditStatusEnum.DEL.getNumber());
        return AUDIT_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * 根据权限查询资格审查单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointaudit", userId, permItemId);

        // A null or empty statusList applies no status restriction.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("appoauditstatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }

        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return AUDIT_BILL_REPOSITORY.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }
}
