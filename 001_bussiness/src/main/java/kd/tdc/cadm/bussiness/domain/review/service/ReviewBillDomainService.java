package kd.tdc.cadm.bussiness.domain.review.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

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
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.service.ActivityBillCommonDomainService;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopResultEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.util.PermissionUtil;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 评议单 领域服务
 * The review bill (cadm_reviewbill) keeps one cooperateentry row per reviewer and round. The same
 * rows are read and written as review help bills (cadm_reviewhelpbill) through
 * ReviewHelpBillEntityService.
 */
public class ReviewBillDomainService implements IActivityBillCommonService {
    private static final Log LOG = LogFactory.getLog(ReviewBillDomainService.class);
    private static final HRBaseServiceHelper REVIEW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewbill");
    private final ActivityBillCommonDomainService BILL_COMMON_DOMAIN_SERVICE = ServiceFactory.getService(ActivityBillCommonDomainService.class);
    private final ReviewHelpBillEntityService REVIEW_HELP_BILL_ENTITY_SERVICE = ServiceFactory.getService(ReviewHelpBillEntityService.class);

    /**
     * Reuses the non-deleted bill for this nominate bill and activity, so resubmitting does not
     * create a duplicate. Every call resets the status to NOT_TRIGGER.
     */
    @Override
    public DynamicObject initAfterSubmitNominateBill(DynamicObject nominateBill, long matchActivityId, List<Long> handlers, int sla) {
        long nominateId = nominateBill.getLong("id");
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter matchActFilter = new QFilter("matchactv", QCP.equals, matchActivityId);
        QFilter nonDelFilter = new QFilter("reviewstatus", QCP.not_equals, ReviewStatusEnum.DEL.getReviewStatus());

        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,handler,nominatebill,matchactv,billno,person,org,creator,reviewstatus,sla",
                new QFilter[]{nominateFilter, matchActFilter, nonDelFilter});

        if (HRObjectUtils.isEmpty(reviewBill)) {
            reviewBill = REVIEW_BILL_REPOSITORY.generateEmptyDynamicObject();
        }

        reviewBill.set("reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());
        reviewBill.set("nominatebill", nominateId);

        reviewBill.set("billno", nominateBill.get("billno"));
        reviewBill.set("person", nominateBill.get("person"));
        reviewBill.set("matchactv", matchActivityId);
        reviewBill.set("org", nominateBill.get("org"));
        // When no user is bound to the request (id 0), user 1 is recorded as creator instead.
        reviewBill.set("creator", RequestContext.get().getCurrUserId() == 0L ? 1L : RequestContext.get().getCurrUserId());
        reviewBill.set("sla", sla);
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(reviewBill, handlers);
        REVIEW_BILL_REPOSITORY.saveOne(reviewBill);
        return reviewBill;
    }

    /**
     * Returns the empty query result unchanged when no live bill exists. Otherwise moves the bill
     * to BE_REVIEW and restarts its clock at now.
     */
    @Override
    public DynamicObject triggerBill(Long nominateId, Long activityId, Long instanceId, List<Long> approverIds) {
        QFilter nominateIdFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter actIdFilter = new QFilter("matchactv", QCP.equals, activityId);
        QFilter notDelFilter = new QFilter("reviewstatus", QCP.not_equals, ReviewStatusEnum.DEL.getReviewStatus());
        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,billno,billstatus,auditstatus,reviewstatus,createtime,handler,instanceid,deadline,sla",
                new QFilter[]{nominateIdFilter, actIdFilter, notDelFilter});

        if (HRObjectUtils.isEmpty(reviewBill)) {
            LOG.error("trigger# non reviewBill to be trigger,  nominateId is {}, activityId is {}", nominateId, activityId);
            return reviewBill;
        }

        reviewBill.set("billstatus", "A");
        reviewBill.set("auditstatus", "A");
        reviewBill.set("reviewstatus", ReviewStatusEnum.BE_REVIEW.getReviewStatus());
        Date nowDate = new Date();
        reviewBill.set("createtime", nowDate);
        int sla = reviewBill.getInt("sla");
        // sla is in hours. With sla 0 any existing deadline is left untouched.
        if (sla != 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(nowDate);
            cal.add(Calendar.HOUR, sla);
            reviewBill.set("deadline", cal.getTime());
        }
        // 设置单据处理人
        BILL_COMMON_DOMAIN_SERVICE.setActivityBillHandler(reviewBill, approverIds);
        reviewBill.set("instanceid", instanceId);
        REVIEW_BILL_REPOSITORY.updateDataOne(reviewBill);
        return reviewBill;
    }

    /**
     * Matches on the nominate bill only. Returns the query result, which may be empty, and saves
     * only when a bill was found.
     */
    @Override
    public DynamicObject updatedToNotTrigger(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = REVIEW_BILL_REPOSITORY.queryOne("reviewstatus, id", filters);
        if (!HRObjectUtils.isEmpty(nextBill)) {
            // 将下环节重置为未触发状态
            nextBill.set("reviewstatus", ReviewStatusEnum.NOT_TRIGGER.getReviewStatus());
            REVIEW_BILL_REPOSITORY.saveOne(nextBill);
        }
        return nextBill;
    }

    @Override
    public Tuple<Boolean, String> judgeEnableUnSubmit(Long nominateId) {
        QFilter[] filters = new QFilter[]{new QFilter("nominatebill", QCP.equals, nominateId)};
        DynamicObject nextBill = REVIEW_BILL_REPOSITORY.queryOriginalOne("id,reviewstatus", filters);
        // A missing bill maps to an empty status, so it fails the check below.
        String status = HRObjectUtils.isEmpty(nextBill) ? "" : nextBill.getString("reviewstatus");
        if (!HRStringUtils.equals(status, ReviewStatusEnum.BE_REVIEW.getReviewStatus())) {
            return Tuple.create(Boolean.FALSE, ResManager.loadKDString("只可撤销待评议状态的单据", "ReviewBillDomainService_0", "tdc-cadm-business"));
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
        QFilter notDeleteFilter = new QFilter("reviewstatus", QCP.not_equals, ReviewStatusEnum.DEL.getReviewStatus());
        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,billno,reviewstatus,instanceid,handler", new QFilter[]{nominateIdFilter, actIdFilter, notDeleteFilter});
        // 是否需要发送消息
        Boolean needSendMsg = Boolean.FALSE;
        if (reviewBill != null && !ReviewStatusEnum.NOT_TRIGGER.getReviewStatus().equals(reviewBill.getString("reviewstatus"))) {
            needSendMsg = Boolean.TRUE;
            reviewBill.set("reviewstatus", ReviewStatusEnum.DEL.getReviewStatus());
            REVIEW_BILL_REPOSITORY.updateDataOne(reviewBill);
        }
        return Tuple.create(reviewBill, needSendMsg);
    }

    /**
     * Only bills waiting for or under review are terminated; their unhandled cooperation rows are
     * terminated too. The returned list holds only terminated bills whose handlers were messaged.
     */
    @Override
    public List<DynamicObject> fireTerminateActivity(List<Long> appointBillIds) {
        List<DynamicObject> terminateSuccessActivityBills = new ArrayList<>(10);
        QFilter nominateIdQFilters = new QFilter("nominatebill", QCP.in, appointBillIds);
        DynamicObject[] reviewBills = REVIEW_BILL_REPOSITORY.query("id,billstatus,auditstatus,reviewstatus,modifier,modifytime,nominatebill,handler,instanceid",
                new QFilter[]{nominateIdQFilters});
        if (!HRArrayUtils.isEmpty(reviewBills)) {
            Date date = new Date();
            long currUserId = RequestContext.get().getCurrUserId();
            List<Long> terminatedReviewIds = new ArrayList<>(reviewBills.length);
            Arrays.stream(reviewBills).forEach(reviewBill -> {
                // 可以终止的状态：待评议、评议中
                if (!ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus"))) {
                    return;
                }
                reviewBill.set("billstatus", "F");
                reviewBill.set("auditstatus", "F");
                reviewBill.set("reviewstatus", ReviewStatusEnum.TERMINATED.getReviewStatus());
                reviewBill.set("modifytime", date);
                reviewBill.set("modifier", currUserId);
                Long reviewBillId = reviewBill.getLong("id");
                terminatedReviewIds.add(reviewBillId);
                List<Long> handlerIds = BILL_COMMON_DOMAIN_SERVICE.getActivityHandlerIds(reviewBill, "handler");
                if (CollectionUtils.isEmpty(handlerIds)) {
                    // Saved as terminated, but gets no message and is not returned.
                    return;
                }
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewbill").setParameter("formPkId", String.valueOf(reviewBillId)).builder();
                // 发送消息， 并记录需要终止的单据
                BosMessageService.sendTemplateMessage(contentUrl, handlerIds, reviewBill.getLong("nominatebill.id"),
                        "cadm_reviewbill", "cadm_stop", reviewBillId);
                terminateSuccessActivityBills.add(reviewBill);
            });
            REVIEW_BILL_REPOSITORY.update(reviewBills);
            // 终止评议下未处理的评议协作
            if (!CollectionUtils.isEmpty(terminatedReviewIds)) {
                terminateUnHandledReviewCoop(terminatedReviewIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");
            }
        }
        return terminateSuccessActivityBills;
    }

    @Override
    public DynamicObject queryActHandlerByNominateId(Long nominateId) {
        QFilter nominateFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter notDelFilter = new QFilter("reviewstatus", QCP.not_equals, ReviewStatusEnum.DEL.getReviewStatus());
        return REVIEW_BILL_REPOSITORY.queryOne("handler", new QFilter[]{nominateFilter, notDelFilter});
    }

    /**
     * Saves the head together with its cooperateentry rows.
     */
    public void update(DynamicObject[] reviewBills) {
        REVIEW_BILL_REPOSITORY.updateDatas(reviewBills);
    }

    public DynamicObject[] queryReviewBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return REVIEW_BILL_REPOSITORY.query(selectProperties, new QFilter[]{idFilter});
    }

    public DynamicObject[] queryOriginalReviewBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        return REVIEW_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * Only id, billno and reviewstatus are loaded.
     */
    public DynamicObject[] queryReviewBillByIdAndStatus(List<ReviewStatusEnum> reviewStatusEnumList, List<Long> pkIds) {
        List<String> statusList = reviewStatusEnumList.stream().map(ReviewStatusEnum::getReviewStatus).collect(Collectors.toList());
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);
        QFilter statusFilter = new QFilter("reviewstatus", QCP.in, statusList);
        return REVIEW_BILL_REPOSITORY.queryOriginalArray("id,billno,reviewstatus", new QFilter[]{idFilter, statusFilter});
    }

    public DynamicObject[] queryOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        return REVIEW_HELP_BILL_ENTITY_SERVICE.queryOriginalReviewHelpBillById(selectProperties, pkIds);
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    /**
     * 根据任免单据id 获取 对应的 评议完成的 评议单
     */
    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        QFilter statusFilter = new QFilter("reviewstatus", QCP.equals, ReviewStatusEnum.RESULT_SUBMITTED.getReviewStatus());
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, new QFilter[]{nominateQFilter, statusFilter});
    }

    /**
     * 更新评议单的协作完成率、评议通过率，并在收到协作结果后将待评议的单据置为评议中
     * Discarded rows of earlier rounds are left out. The completion rate is processed rows over the
     * remaining rows, the pass rate is agreeing rows over processed rows, both as e.g. "66.7%" with
     * ".0" stripped; no rows give "0%".
     */
    public void updateReviewStatusAndRate(Long reviewId) {
        DynamicObject reviewBill = REVIEW_BILL_REPOSITORY.queryOne("id,reviewstatus,coopcomprate,reviewpassrate,modifier,modifytime,"
                + "cooperateentry.coopstatus,cooperateentry.revresult", reviewId);
        DynamicObjectCollection cooperateEntry = reviewBill.getDynamicObjectCollection("cooperateentry");
        List<DynamicObject> currentCoops = cooperateEntry.stream()
                .filter(coop -> !CoopStatusEnum.DISCARD.getVal().equals(coop.getString("coopstatus")))
                .collect(Collectors.toList());
        long processedNum = currentCoops.stream()
                .filter(coop -> CoopStatusEnum.PROCESSED.getVal().equals(coop.getString("coopstatus")))
                .count();
        long agreeNum = currentCoops.stream()
                .filter(coop -> CoopStatusEnum.PROCESSED.getVal().equals(coop.getString("coopstatus"))
                        && CoopResultEnum.AGREE.getNumber().equals(coop.getString("revresult")))
                .count();
        reviewBill.set("coopcomprate", getRatio(processedNum, currentCoops.size()));
        reviewBill.set("reviewpassrate", getRatio(agreeNum, processedNum));
        if (processedNum > 0 && ReviewStatusEnum.BE_REVIEW.getReviewStatus().equals(reviewBill.getString("reviewstatus"))) {
            reviewBill.set("reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
        }
        reviewBill.set("modifier", RequestContext.get().getCurrUserId());
        reviewBill.set("modifytime", new Date());
        REVIEW_BILL_REPOSITORY.updateDataOne(reviewBill);
    }

    public void updateSendMsgTime(Long entryId) {
        REVIEW_HELP_BILL_ENTITY_SERVICE.updateSendMsgTime(entryId);
    }

    /**
     * For TERMINATE only cooperation rows waiting to be handled are read. Any other status reads
     * every row except discarded ones, and the loop below narrows that further: only DISCARD
     * applies to every row read. Each changed row's cooperater gets msgTempNumber.
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum coopStatusEnum, String msgTempNumber) {
        QFilter reviewIdFilter = new QFilter("review", QCP.in, reviewIds);
        QFilter coopStatusFilter;
        if (coopStatusEnum == CoopStatusEnum.TERMINATE) {
            coopStatusFilter = new QFilter("coopstatus", QCP.equals, CoopStatusEnum.WAIT.getVal());
        } else {
            coopStatusFilter = new QFilter("coopstatus", QCP.not_equals, CoopStatusEnum.DISCARD.getVal());
        }
        DynamicObject[] reviewCoops = REVIEW_HELP_BILL_ENTITY_SERVICE.query("id,nominatebill,cooperater,coopstatus",
                new QFilter[]{reviewIdFilter, coopStatusFilter});
        if (HRArrayUtils.isEmpty(reviewCoops)) {
            return;
        }
        List<DynamicObject> changedCoops = new ArrayList<>(reviewCoops.length);
        for (DynamicObject reviewCoop : reviewCoops) {
            boolean isDiscard = coopStatusEnum == CoopStatusEnum.DISCARD;
            if (isDiscard || CoopStatusEnum.WAIT.getVal().equals(reviewCoop.getString("coopstatus"))) {
                // 提名单据ID
                Long nominateId = reviewCoop.getLong("nominatebill.id");
                // 评议协作单ID
                Long reviewCoopId = reviewCoop.getLong("id");
                Long cooperaterId = reviewCoop.getLong("cooperater.id");
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill").setParameter("formPkId", String.valueOf(reviewCoopId)).builder();
                // 给协作人发消息
                BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(cooperaterId), nominateId, "cadm_reviewhelpbill", msgTempNumber, reviewCoopId);
                reviewCoop.set("coopstatus", coopStatusEnum.getVal());
                changedCoops.add(reviewCoop);
            }
        }
        if (!changedCoops.isEmpty()) {
            REVIEW_HELP_BILL_ENTITY_SERVICE.update(changedCoops.toArray(new DynamicObject[0]));
        }
    }

    /**
     * 根据权限查询评议单据
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        // 查询用户的数据权限过滤条件
        List<QFilter> qFilters = PermissionUtil.getPermissionQFilter("cadm_reviewbill", userId, permItemId);

        // A null or empty statusList applies no status restriction.
        if (!CollectionUtils.isEmpty(statusList)) {
            QFilter qFilter = new QFilter("reviewstatus", QCP.in, statusList);
            qFilters.add(qFilter);
        }

        // Results are always limited to bills where the user is a handler.
        QFilter userFilter = new QFilter("handler.fbasedataid_id", QCP.in, userId);
        qFilters.add(userFilter);
        // 排除任免单处于待任免状态的单据
        QFilter appointStatusQFilter = new QFilter("nominatebill.appointstatus", QCP.not_equals, AppointStatusEnum.WAIT_APPOINT.getVal());
        qFilters.add(appointStatusQFilter);
        return REVIEW_BILL_REPOSITORY.query(selectProperties, qFilters.toArray(new QFilter[]{}));
    }

    /**
     * e.g. 2 of 3 gives "66.7%", 1 of 2 gives "50%"; a zero total gives "0%".
     */
    private String getRatio(long count, long total) {
        if (total == 0) {
            return "0%";
        }
        BigDecimal ratio = new BigDecimal(count * 100).divide(new BigDecimal(total), 1, BigDecimal.ROUND_HALF_UP);
        return (ratio.toString() + "%").replace(".0", "");
    }
}
