/*
 * Fits the shared activity-bill flow to review bills by passing the review entity, the
 * reviewstatus field and its codes to the base constructor, and adds its own queries and updates.
 * When the inherited fireTerminateActivity terminates reviews, it calls afterTerminateBills, which
 * marks the cooperation rows still waiting as terminated and messages their cooperaters.
 * updateReviewStatusAndRate recomputes the head's rates from the cooperation rows, and moves a
 * waiting review into review once any row is processed.
 */
package kd.tdc.cadm.bussiness.domain.review.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.url.UrlService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.nominate.service.AbstractActivityBillDomainService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopResultEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

/**
 * 评议单 领域服务
 * The review bill (cadm_reviewbill) keeps one cooperateentry row per reviewer and round. The same
 * rows are read and written as review help bills (cadm_reviewhelpbill) through
 * ReviewHelpBillEntityService.
 */
public class ReviewBillDomainService extends AbstractActivityBillDomainService {
    /**
     * Static so it already exists when the constructor calls super, whose arguments cannot refer
     * to instance fields.
     */
    private static final HRBaseServiceHelper REVIEW_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewbill");
    /**
     * Reads and writes the cooperation rows as review help bills, for the termination,
     * message-time and help-bill queries below.
     */
    private final ReviewHelpBillEntityService REVIEW_HELP_BILL_ENTITY_SERVICE = ServiceFactory.getService(ReviewHelpBillEntityService.class);

    public ReviewBillDomainService() {
        // BE_REVIEW fills the to-be-handled role, so it is the status triggerBill sets and the
        // only status the inherited judgeEnableUnSubmit accepts for undo.
        super(REVIEW_BILL_REPOSITORY, "cadm_reviewbill", "reviewBill", "reviewstatus",
                ReviewStatusEnum.NOT_TRIGGER.getReviewStatus(), ReviewStatusEnum.BE_REVIEW.getReviewStatus(),
                ReviewStatusEnum.DEL.getReviewStatus(), ReviewStatusEnum.TERMINATED.getReviewStatus(),
                // 可以终止的状态：待评议、评议中 (as ReviewStatusEnum.canReview)
                Lists.newArrayList(ReviewStatusEnum.BE_REVIEW.getReviewStatus(), ReviewStatusEnum.IN_REVIEW.getReviewStatus()));
    }

    @Override
    protected String getUnSubmitFailMessage() {
        // Returned by the inherited judgeEnableUnSubmit when the live review is missing or not in
        // BE_REVIEW.
        return ResManager.loadKDString("只可撤销待评议状态的单据", "ReviewBillDomainService_0", "tdc-cadm-business");
    }

    /**
     * 终止评议下未处理的评议协作
     */
    @Override
    protected void afterTerminateBills(List<Long> terminatedBillIds) {
        // Runs after the heads are saved as terminated. With TERMINATE only WAIT rows are read, so
        // processed rows keep their result. cadm_pyzz is the template number for each cooperater's
        // message.
        terminateUnHandledReviewCoop(terminatedBillIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");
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
        // pkId is the review bill's own primary key, not a nominate id.
        return REVIEW_BILL_REPOSITORY.queryOne(selectProperties, pkId);
    }

    /**
     * 根据任免单据id 获取 对应的 评议完成的 评议单
     */
    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        QFilter nominateQFilter = new QFilter("nominatebill", QCP.equals, nominateId);
        // Only RESULT_SUBMITTED matches, so a review that is still under way or terminated finds
        // nothing.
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
        // A row counts as agreeing only when it is also processed, so a result left on a waiting
        // or terminated row is ignored.
        long agreeNum = currentCoops.stream()
                .filter(coop -> CoopStatusEnum.PROCESSED.getVal().equals(coop.getString("coopstatus"))
                        && CoopResultEnum.AGREE.getNumber().equals(coop.getString("revresult")))
                .count();
        // Example: rows WAIT, PROCESSED with agree, PROCESSED with another result and DISCARD give
        // 3 current rows, processedNum 2 and agreeNum 1, so coopcomprate is "66.7%" and
        // reviewpassrate is "50%".
        reviewBill.set("coopcomprate", getRatio(processedNum, currentCoops.size()));
        reviewBill.set("reviewpassrate", getRatio(agreeNum, processedNum));
        // Only BE_REVIEW moves forward. A review already IN_REVIEW, submitted or terminated keeps
        // its status, but its rates are still refreshed.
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
        // With the WAIT-only filter, the per-row check in the loop always passes for TERMINATE.
        if (coopStatusEnum == CoopStatusEnum.TERMINATE) {
            coopStatusFilter = new QFilter("coopstatus", QCP.equals, CoopStatusEnum.WAIT.getVal());
        } else {
            // Other statuses read every row except discarded ones. Unless the status is DISCARD,
            // the loop still changes only WAIT rows.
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
            // Example: DISCARD over rows in WAIT, PROCESSED and TERMINATE changes all three, while
            // PROCESSED as the target changes only the WAIT row.
            if (isDiscard || CoopStatusEnum.WAIT.getVal().equals(reviewCoop.getString("coopstatus"))) {
                // 提名单据ID
                Long nominateId = reviewCoop.getLong("nominatebill.id");
                // 评议协作单ID
                Long reviewCoopId = reviewCoop.getLong("id");
                Long cooperaterId = reviewCoop.getLong("cooperater.id");
                // The link opens this cooperation row on the review help bill form, keyed by
                // formPkId.
                String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill").setParameter("formPkId", String.valueOf(reviewCoopId)).builder();
                // 给协作人发消息
                BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(cooperaterId), nominateId, "cadm_reviewhelpbill", msgTempNumber, reviewCoopId);
                // Rows are saved once after the loop, so if a send throws, none of the changed
                // rows is saved.
                reviewCoop.set("coopstatus", coopStatusEnum.getVal());
                changedCoops.add(reviewCoop);
            }
        }
        // With a status other than DISCARD or TERMINATE and no WAIT rows read, nothing changes and
        // nothing is saved.
        if (!changedCoops.isEmpty()) {
            REVIEW_HELP_BILL_ENTITY_SERVICE.update(changedCoops.toArray(new DynamicObject[0]));
        }
    }
}
