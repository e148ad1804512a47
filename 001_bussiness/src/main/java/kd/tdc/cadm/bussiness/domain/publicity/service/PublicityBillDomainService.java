/*
 * Reads and writes publicity bills of the cadm_publicity entity, one live bill per nominate bill
 * and matched activity, as one step of the nominate flow behind the shared activity-bill
 * interface. When the nominate bill is submitted, a bill is created or reset to not-triggered.
 * Triggering the step moves it to waiting-to-publish, and publishing gives it dates and a shared
 * batch number. Withdrawing the nominate bill marks it deleted, and stopping the flow terminates
 * it. Most lookups exclude the deleted code, so a deleted row stays stored but is ignored, and a
 * later submission creates a new one.
 */
package kd.tdc.cadm.bussiness.domain.publicity.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.publicity.enums.PublicityStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 公示单 领域服务  
 */
public class PublicityBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(PublicityBillDomainService.class);
    /**
     * Shared repository bound to the cadm_publicity entity; every read and write in this class
     * goes through it.
     */
    private static final HRBaseServiceHelper PUBLICITY_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_publicity");
    /**
     * Despite the constant-style name this is an instance field, fetched from the service factory
     * per instance; it writes and reads the bill's handler list.
     */
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);


    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("pubstatus", QCP.not_equals, PublicityStatusEnum.DEL.getPubStatus());

        // Looks for an existing live bill for this nominate bill and activity, so a resubmission
        // reuses that row instead of adding a second one.
        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,pubstatus,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});

        if (HRObjectUtils.isEmpty(publicityBill)) {
            publicityBill = PUBLICITY_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        // Whether reused or new, the bill restarts as not-triggered and stays there until
        // triggerBill moves it on.
        publicityBill.set("pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
        publicityBill.set("nominatebill", nominateId);

        publicityBill.set("billno", nominateBill.get("billno"));
        publicityBill.set("person", nominateBill.get("person"));
        publicityBill.set("matchactv", matchActivityId);
        publicityBill.set("org", nominateBill.get("org"));
        // When the request context carries no user (id 0), the creator falls back to user id 1.
        publicityBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        publicityBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(publicityBill, handlers);
        // Handlers are set before saving so they are persisted together with the other fields in
        // the same save.
        PUBLICITY_BILL_REPOSITORY.saveOne(publicityBill);
        return  publicityBill;
    }

    @Override
    public  DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("pubstatus", QCP.not_equals, PublicityStatusEnum.DEL.getPubStatus());
        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,pubstatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        // With no live bill the empty result is returned as is, so callers must check it before
        // use.
        if (HRObjectUtils.isEmpty(publicityBill)) {
            LOG.error("trigger# non publicityBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return publicityBill;
        }

        publicityBill.set("billstatus", "A");
        publicityBill.set("auditstatus", "A");
        publicityBill.set("pubstatus", PublicityStatusEnum.BE_PUBLIC.getPubStatus());
        Date nowDate = new Date();
        publicityBill.set("createtime", nowDate);
        // sla is a number of hours: a bill triggered at 09:00 with sla 48 gets a deadline of 09:00
        // two days later; with sla 0 the deadline field keeps whatever it held.
        int sla = publicityBill.getInt("sla");
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            publicityBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(publicityBill, approverIds);
        publicityBill.set("instanceid", instanceId);
        PUBLICITY_BILL_REPOSITORY.updateDataOne(publicityBill);
        return publicityBill;
    }

    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        // Matches on the nominate bill alone, with no activity or status condition; when nothing
        // matches, the empty result is returned and nothing is saved.
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = PUBLICITY_BILL_REPOSITORY.queryOne("pubstatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set("pubstatus", PublicityStatusEnum.NOT_TRIGGER.getPubStatus());
            PUBLICITY_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        // Reads the stored copy. A missing bill counts as status "", which fails the check below.
        // So un-submitting is refused both when no bill exists and when the bill has moved past
        // waiting-to-publish.
        DynamicObject nextBill = PUBLICITY_BILL_REPOSITORY.queryOriginalOne("id,pubstatus", filters);
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("pubstatus");
        if (!HRStringUtils.equals(status, PublicityStatusEnum.BE_PUBLIC.getPubStatus())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只可撤销待公示状态的单据", "PublicityBillDomainService_0",  "tdc-cadm-business"));
        }

        return Tuple.create(Boolean.TRUE, "");
    }

    public DynamicObject queryOriginalOneById(String selectProperties, Object pkId) {
       return PUBLICITY_BILL_REPOSITORY.queryOriginalOne(selectProperties, pkId);
    }

    public DynamicObject[] queryOriginalById(String selectProperties, Object pkId) {
        QFilter idFilter = new QFilter("id", QCP.in, pkId);
        return PUBLICITY_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryPublicityBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject queryPublicityBillByAppointId(String selectProperties, Long appointId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, appointId);
        QFilter notDelFilter = new QFilter("pubstatus", QCP.not_equals, PublicityStatusEnum.DEL.getPubStatus());
        return PUBLICITY_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateFilter, notDelFilter});
    }

    public DynamicObject[] queryByPubBatchNum(String selectProperties, String pubBatchNum) {
        QFilter numFilter = new QFilter("pubbatchnum", QCP.equals, pubBatchNum);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    /**
     * Draws a fresh batch number and file number from the code rules of cadm_publicity and
     * cadm_publicitybasebill, scoped by the current org, then writes them with the new status in
     * one update.
     */
    public void updatePublicityBillByStatus(DynamicObject publicityBill, String publicityStatus) {
        String batchNum = CodeRuleServiceHelper.getNumber("cadm_publicity", publicityBill, String.valueOf(RequestContext.get().getOrgId()));
        String fileNum = CodeRuleServiceHelper.getNumber("cadm_publicitybasebill", publicityBill, String.valueOf(RequestContext.get().getOrgId()));
        publicityBill.set("pubbatchnum", batchNum);
        publicityBill.set("pubfilenum", fileNum);

        publicityBill.set("modifytime", new Date());
        publicityBill.set("modifier", RequestContext.get().getCurrUserId());
        publicityBill.set("pubstatus" , publicityStatus);
        PUBLICITY_BILL_REPOSITORY.updateOne(publicityBill);
    }

    public void update(DynamicObject[] publicityBills) {
        PUBLICITY_BILL_REPOSITORY.updateDatas(publicityBills);
    }

    public Set<String> doPublicAfterConfirmOp(Map<String, Object> infoMap, List<Long> pkIds) {
        Object startDate = infoMap.get("pubstartdate");
        Object endDate = infoMap.get("pubenddate");
        Object pubFileId = infoMap.get("pubfile");
        Object pubStatus = infoMap.get("pubstatus");
        Object pubInstruction = infoMap.get("pubinstruction");

        // Loads every requested bill and splits them: bills waiting to publish, waiting to
        // republish or waiting to submit a result get published, and the rest are only reported
        // back.
        DynamicObject[] pubBills = PUBLICITY_BILL_REPOSITORY.query("id,pubfilenum,pubbatchnum,pubstatus,pubenddate,pubstartdate,pubinstruction,pubfile,modifier,modifytime,billno",
                new QFilter[]{new QFilter("id", QCP.in, pkIds)});

        Set<String> canPubStatusList = Sets.newHashSet(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(),
                PublicityStatusEnum.BE_SUBMIT.getPubStatus());

        List<DynamicObject> canPubBillList = Arrays.stream(pubBills).filter(pubBill->canPubStatusList.contains(pubBill.getString("pubstatus"))).collect(Collectors.toList());

        // Example: three bills in codes "10", "30" and "50" give two updated bills and a returned
        // set holding the bill number of the "30" one; as a set, a repeated bill number appears
        // once.
        Set<String> failedBillNos = Arrays.stream(pubBills)
                .filter(pubBill -> !canPubStatusList.contains(pubBill.getString("pubstatus")))
                .map(pubBill -> pubBill.getString("billno")).collect(Collectors.toSet());

        // Only one batch number and one file number are drawn, from the first publishable bill, so
        // every bill published in this call shares them; the batch-number queries below group
        // bills by that value.
        if(!CollectionUtils.isEmpty(canPubBillList)) {
            String batchNum = CodeRuleServiceHelper.getNumber("cadm_publicity", canPubBillList.get(0), String.valueOf(RequestContext.get().getOrgId()));
            String fileNum = CodeRuleServiceHelper.getNumber("cadm_publicitybasebill",  canPubBillList.get(0), String.valueOf(RequestContext.get().getOrgId()));
            canPubBillList.forEach(pubBill->{
                pubBill.set("pubstartdate", startDate);
                pubBill.set("pubenddate", endDate);
                pubBill.set("pubfile", pubFileId);
                // The new status is taken verbatim from the confirmation map and is not checked
                // against the enum here.
                pubBill.set("pubstatus", pubStatus);
                pubBill.set("pubinstruction", pubInstruction);
                pubBill.set("pubfilenum", fileNum);
                pubBill.set("pubbatchnum",batchNum);
                pubBill.set("modifier", RequestContext.get().getCurrUserId());
                pubBill.set("modifytime", new Date());
            });
            PUBLICITY_BILL_REPOSITORY.update(canPubBillList.toArray(new DynamicObject[0]));
        }
        return failedBillNos;
    }

    @Override
    public Tuple<DynamicObject, Boolean> updateAfterUnSubmitNominate(Long nominateId, Long activityId) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDeleteFilter = new QFilter("pubstatus", QCP.not_equals, PublicityStatusEnum.DEL.getPubStatus());
        DynamicObject publicityBill = PUBLICITY_BILL_REPOSITORY.queryOne("id,billno,pubstatus,instanceid,handler", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        // A bill still not-triggered was never started, so it is left as is and no message is
        // needed; any other live bill is marked deleted and its handlers should be told. With no
        // bill the tuple holds null and false.
        if (publicityBill != null && !PublicityStatusEnum.NOT_TRIGGER.getPubStatus().equals(publicityBill.getString("pubstatus"))) {
            needSendMsg = Boolean.TRUE;
            publicityBill.set("pubstatus", PublicityStatusEnum.DEL.getPubStatus());
            PUBLICITY_BILL_REPOSITORY.updateDataOne(publicityBill);
        }
        return Tuple.create(publicityBill, needSendMsg);
    }

    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        // Fetches every bill of the given nominate bills with no status condition; the per-bill
        // status check below decides which ones are terminated.
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] publicityBills = PUBLICITY_BILL_REPOSITORY.query("id,billstatus,auditstatus,pubstatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // 可以终止的状态
        List<String> canTerminatedStatusList = Lists.newArrayList(PublicityStatusEnum.BE_PUBLIC.getPubStatus(), PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(),
                        PublicityStatusEnum.RE_PUBLICIZED.getPubStatus(), PublicityStatusEnum.BE_SUBMIT.getPubStatus(), PublicityStatusEnum.IN_PUBLIC.getPubStatus());
        if (!HRArrayUtils.isEmpty(publicityBills)) {
            // One timestamp and one user id are shared by all bills terminated in this call.
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(publicityBills).forEach(publicityBill -> {
                String pubStatus = publicityBill.getString("pubstatus");
                // Only underway codes can be terminated; deleted, not-triggered, completed or
                // already terminated bills are skipped, and returning from the lambda just moves
                // on to the next bill.
                if (!canTerminatedStatusList.contains(pubStatus)) {
                    return;
                }
                publicityBill.set("billstatus", "F");
                publicityBill.set("auditstatus", "F");
                publicityBill.set("pubstatus", PublicityStatusEnum.TERMINATED.getPubStatus());
                publicityBill.set("modifytime", date);
                publicityBill.set("modifier", currUserId);
                Long publicityBillId = publicityBill.getLong("id");
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(publicityBill, "handler");
                // A terminated bill without handlers is still saved with its new status below, but
                // it gets no message and is not added to the returned list.
                if (CollectionUtils.isEmpty(handlerIds)) {
                    return;
                }
                // The message link opens the publicity form for this bill by its id.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_publicity").setParameter("formPkId", String.valueOf(publicityBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, publicityBill.getLong("nominatebill.id"),
                        "cadm_publicity", "cadm_stop", publicityBillId);
                terminateSuccessActivityBills.add(publicityBill);
            });
            // All fetched bills are written back, including skipped ones, whose fields were left
            // unchanged.
            PUBLICITY_BILL_REPOSITORY.update(publicityBills);
        }
        return terminateSuccessActivityBills;

    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        // Reuses the nominate-bill lookup that skips deleted bills, reading only the handler
        // field.
        return queryPublicityBillByAppointId("handler", nominateId);
    }


    public DynamicObject[] queryByPubStatus(String selectProperties, String pubStatus) {
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{new QFilter("pubstatus", QCP.equals, pubStatus)});
    }

    /**
     * 根据任免单据id 获取 对应的 公示完成的 公示单
     */
    public DynamicObject getEffectivePublicityBillByNominateId(Long nominateId) {

        // Only a completed publicity counts here; a bill still in its period, or terminated, gives
        // the empty result.
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter statusFilter = new QFilter("pubstatus", QCP.equals, PublicityStatusEnum.COMPLETED.getPubStatus());

        String selectProperties = "id,pubfile,pubstartdate,pubenddate,pubbatchnum";

        return PUBLICITY_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    /**
     * 根据批次号集合获取 有效公示单
     */
    public DynamicObject[] getByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        // Valid here means waiting to enter or in the publicity period; completed and terminated
        // bills of the same batch are left out, unlike in the next method.
        List<String> statusList = Lists.newArrayList(PublicityStatusEnum.BE_EFFECTIVE.getPubStatus(),
                PublicityStatusEnum.IN_PUBLIC.getPubStatus());
        QFilter statusFilter = new QFilter("pubstatus", QCP.in, statusList);
        QFilter batchNumFilter = new QFilter("pubbatchnum", QCP.in, batchNumList);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{statusFilter, batchNumFilter});
    }

    /**
     * 根据批次号集合获取所有公示单
     */
    public DynamicObject[] getAllByPubBatchNumList(String selectProperties, List<String> batchNumList) {
        QFilter batchNumFilter = new QFilter("pubbatchnum", QCP.in, batchNumList);

        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, new QFilter[]{batchNumFilter});
    }

    /**
     * 根据权限查询公示单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_publicity", userId, permItemId);

        // A null or empty status list adds no status condition, leaving only the permission,
        // handler and appoint-status filters.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("pubstatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }

        // Keeps only bills whose handler field contains the given user, whatever the permission
        // filters allow.
        QFilter userFilter = new QFilter("handler.fbasedataid_id",QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus",QCP.not_equals,AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return PUBLICITY_BILL_REPOSITORY.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }
}
