package kd.tdc.cadm.bussiness.domain.release.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 发文单 领域服务
 */
public class ReleaseBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(ReleaseBillDomainService.class);
    private static final HRBaseServiceHelper RELEASE_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_appointrelease");
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);

    /**
     * Reuses the non-deleted bill for this nominate bill and activity, so resubmitting does not
     * create a duplicate. Every call resets the status to NOT_TRIGGER.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("releasestatus", QCP.not_equals, ReleaseStatusEnum.DEL.getNum());

        DynamicObject releaseBill = RELEASE_BILL_REPOSITORY.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,releasestatus,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});

        if (HRObjectUtils.isEmpty(releaseBill)) {
            releaseBill = RELEASE_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        releaseBill.set("releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum());
        releaseBill.set("nominatebill", nominateId);

        releaseBill.set("billno", nominateBill.get("billno"));
        releaseBill.set("person", nominateBill.get("person"));
        releaseBill.set("matchactv", matchActivityId);
        releaseBill.set("org", nominateBill.get("org"));
        // When no user is bound to the request (id 0), user 1 is recorded as creator instead.
        releaseBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        releaseBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(releaseBill, handlers);
        RELEASE_BILL_REPOSITORY.saveOne(releaseBill);
        return releaseBill;
    }

    /**
     * Returns the empty query result unchanged when no live bill exists. Otherwise moves the bill
     * to BE_RELEASE and restarts its clock at now.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("releasestatus", QCP.not_equals, ReleaseStatusEnum.DEL.getNum());
        DynamicObject releaseBill = RELEASE_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,releasestatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        if (HRObjectUtils.isEmpty(releaseBill)) {
            LOG.error("trigger# non releaseBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return releaseBill;
        }

        releaseBill.set("billstatus", "A");
        releaseBill.set("auditstatus", "A");
        releaseBill.set("releasestatus", ReleaseStatusEnum.BE_RELEASE.getNum());
        Date nowDate = new Date();
        releaseBill.set("createtime", nowDate);
        int sla = releaseBill.getInt("sla");
        // sla is in hours. With sla 0 any existing deadline is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            releaseBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(releaseBill, approverIds);
        releaseBill.set("instanceid", instanceId);
        RELEASE_BILL_REPOSITORY.updateDataOne(releaseBill);
        return releaseBill;
    }

    /**
     * Matches on the nominate bill only. Returns the query result, which may be empty, and saves
     * only when a bill was found.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = RELEASE_BILL_REPOSITORY.queryOne("releasestatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set("releasestatus", ReleaseStatusEnum.NOT_TRIGGER.getNum());
            RELEASE_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = RELEASE_BILL_REPOSITORY.queryOriginalOne("id,releasestatus", filters);
        // A missing bill maps to an empty status, so it fails the check below.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("releasestatus");
        if (!HRStringUtils.equals(status, ReleaseStatusEnum.BE_RELEASE.getNum())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只可撤销待发布状态的单据", "ReleaseBillDomainService_0", "tdc-cadm-business"));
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
        QFilter notDeleteFilter = new QFilter("releasestatus", QCP.not_equals, ReleaseStatusEnum.DEL.getNum());
        DynamicObject releaseBill = RELEASE_BILL_REPOSITORY.queryOne("id,billno,releasestatus,instanceid,handler", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        if (releaseBill != null && !ReleaseStatusEnum.NOT_TRIGGER.getNum().equals(releaseBill.getString("releasestatus"))) {
            needSendMsg = Boolean.TRUE;
            releaseBill.set("releasestatus", ReleaseStatusEnum.DEL.getNum());
            RELEASE_BILL_REPOSITORY.updateDataOne(releaseBill);
        }
        return Tuple.create(releaseBill, needSendMsg);
    }

    /**
     * Bills waiting to be released, re-released or to take effect are terminated. The returned
     * list holds only terminated bills whose handlers were messaged.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] releaseBills = RELEASE_BILL_REPOSITORY.query("id,billstatus,auditstatus,releasestatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        // 可以终止的状态
        List<String> canTerminatedStatusList = Lists.newArrayList(ReleaseStatusEnum.BE_RELEASE.getNum(),
                ReleaseStatusEnum.RE_PUBLICIZED.getNum(), ReleaseStatusEnum.BE_EFFECTIVE.getNum());
        if (!HRArrayUtils.isEmpty(releaseBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            Arrays.stream(releaseBills).forEach(releaseBill -> {
                if (!canTerminatedStatusList.contains(releaseBill.getString("releasestatus"))) {
                    return;
                }
                releaseBill.set("billstatus", "F");
                releaseBill.set("auditstatus", "F");
                releaseBill.set("releasestatus", ReleaseStatusEnum.TERMINATED.getNum());
                releaseBill.set("modifytime", date);
                releaseBill.set("modifier", currUserId);
                Long releaseBillId = releaseBill.getLong("id");
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(releaseBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    // Saved as terminated, but gets no message and is not returned.
                    return;
                }
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_appointrelease").setParameter("formPkId", String.valueOf(releaseBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, releaseBill.getLong("nominatebill.id"),
                        "cadm_appointrelease", "cadm_stop", releaseBillId);
                terminateSuccessActivityBills.add(releaseBill);
            });
            RELEASE_BILL_REPOSITORY.update(releaseBills);
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("releasestatus", QCP.not_equals, ReleaseStatusEnum.DEL.getNum());
        return RELEASE_BILL_REPOSITORY.queryOne("handler", new QFilter[]{nominateFilter, notDelFilter});
    }

    public void update(DynamicObject[] releaseBills) {
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
    }

    public DynamicObject[] queryOriginalReleaseBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return RELEASE_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryReleaseBillById(String selectProperties, List<Object> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Puts the values entered in the release window on every bill (one batch number and file
     * number for all), releases them and saves them. Returns the bills whose release is done, so
     * their workflow can go on; the others wait for their release time.
     */
    public List<DynamicObject> doReleaseForBatchBill(DynamicObject[] releaseBills, Map<String, Object> returnData) {
        Date now = new Date();
        DynamicObject handler = UserServiceHelper.getCurrentUser("number");
        List<DynamicObject> canToNext = new ArrayList<>(releaseBills.length);
        for (DynamicObject releaseBill : releaseBills) {
            releaseBill.set("relsbatchnum", returnData.get("relsbatchnum"));
            releaseBill.set("relsfilenum", returnData.get("relsfilenum"));
            releaseBill.set("releasetime", returnData.get("releasetime"));
            releaseBill.set("signdate", returnData.get("signdate"));
            releaseBill.set("signer", returnData.get("signer.id"));
            releaseBill.set("relsprinttpl", returnData.get("relsprinttpl.id"));
            if (release(releaseBill, now, handler)) {
                canToNext.add(releaseBill);
            }
        }
        RELEASE_BILL_REPOSITORY.updateDatas(releaseBills);
        return canToNext;
    }

    /**
     * Releases one bill with the values it already carries and saves it.
     *
     * @return whether the workflow goes on to the next node
     */
    public boolean doReleaseForSingleBill(DynamicObject releaseBill) {
        boolean ifToNext = release(releaseBill, new Date(), UserServiceHelper.getCurrentUser("number"));
        RELEASE_BILL_REPOSITORY.updateDataOne(releaseBill);
        return ifToNext;
    }

    /**
     * A release time on a later day leaves the bill waiting as BE_EFFECTIVE. A release time of
     * today or earlier completes the release and submits the bill.
     */
    private boolean release(DynamicObject releaseBill, Date now, DynamicObject handler) {
        Date releaseTime = releaseBill.getDate("releasetime");
        boolean ifToNext = releaseTime == null || !HRDateTimeUtils.dayAfter(releaseTime, now);
        if (ifToNext) {
            releaseBill.set("releasestatus", ReleaseStatusEnum.COMPLETED.getNum());
            releaseBill.set("billstatus", "B");
        } else {
            releaseBill.set("releasestatus", ReleaseStatusEnum.BE_EFFECTIVE.getNum());
        }
        releaseBill.set("relsdealtime", now);
        releaseBill.set("subhandler", handler);
        releaseBill.set("modifytime", now);
        return ifToNext;
    }

    public DynamicObject[] queryByPubBatchNum(String selectProperties, String batchNum) {
        QFilter numFilter = new QFilter("relsbatchnum", QCP.equals, batchNum);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, new QFilter[]{numFilter});
    }

    /**
     * 初始化任免通知文件: the notice document chosen when issuing becomes the print template of the
     * non-deleted release bills of the same nominate bills. Issue bills without a notice document
     * change nothing.
     */
    public void initIssueFile(DynamicObject[] issueBills) {
        List<DynamicObject> changedBills = new ArrayList<>(issueBills.length);
        for (DynamicObject issueBill : issueBills) {
            DynamicObject noticeDoc = issueBill.getDynamicObject("appnoticedoc");
            if (noticeDoc == null) {
                continue;
            }
            QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, issueBill.getLong("nominatebill.id"));
            QFilter notDelFilter = new QFilter("releasestatus", QCP.not_equals, ReleaseStatusEnum.DEL.getNum());
            DynamicObject[] releaseBills = RELEASE_BILL_REPOSITORY.query("id,relsprinttpl", new QFilter[]{nominateFilter, notDelFilter});
            for (DynamicObject releaseBill : releaseBills) {
                releaseBill.set("relsprinttpl", noticeDoc.getPkValue());
                changedBills.add(releaseBill);
            }
        }
        if (!CollectionUtils.isEmpty(changedBills)) {
            RELEASE_BILL_REPOSITORY.updateDatas(changedBills.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 根据任免单据id 获取 对应的 发布完成的 发文单
     */
    public DynamicObject getEffectiveReleaseBillByNominateId(Long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter statusFilter = new QFilter("releasestatus", QCP.equals, ReleaseStatusEnum.COMPLETED.getNum());

        String selectProperties = "id,relsprinttpl,releasetime,relsbatchnum,relsfilenum";

        return RELEASE_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    /**
     * 根据权限查询发文单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_appointrelease", userId, permItemId);

        // A null or empty statusList applies no status restriction.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("releasestatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }

        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return RELEASE_BILL_REPOSITORY.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }
}
