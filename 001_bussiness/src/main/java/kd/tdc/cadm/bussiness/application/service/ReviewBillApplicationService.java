/*
 * Runs the review workflow for review bills: starting a review round, rejecting bills to an
 * earlier step and ending pending cooperation rows. Everything else passes through to the domain
 * and entity services held in static fields. doReview changes bills, adds history records and adds
 * cooperation rows inside one transaction. Only after that transaction closes does it hand discard
 * and invitation notices to the shared thread pool. rejectToPreviousBill rejects the workflow
 * tasks and saves the bills. It then ends still-pending cooperation rows through
 * terminateUnHandledReviewCoop.
 */
package kd.tdc.cadm.bussiness.application.service;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.external.BosMessageService;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.enmus.ReviewStatusEnum;
import kd.tdc.cadm.bussiness.domain.review.entityservice.ReviewHelpBillEntityService;
import kd.tdc.cadm.bussiness.domain.review.service.ReviewBillDomainService;
import kd.tdc.cadm.bussiness.domain.review.service.ReviewHisDomainService;
import kd.tdc.cadm.bussiness.util.UrlBuilder;

public class ReviewBillApplicationService {
    private static final Log LOG = LogFactory.getLog(ReviewBillApplicationService.class);


    /**
     * Services are resolved once, when the class loads, and every instance shares them.
     */
    private static final ReviewBillDomainService reviewBillDomainService = ServiceFactory.getService(ReviewBillDomainService.class);

    private static final ReviewHelpBillEntityService reviewHelpService = ServiceFactory.getService(ReviewHelpBillEntityService.class);

    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);

    private static final ReviewHisDomainService reviewHisService = ServiceFactory.getService(ReviewHisDomainService.class);

    /**
     * 发送消息使用的线程池
     */
    private static final ExecutorService EXECUTOR_SERVICE = ThreadPools.newCachedExecutorService("ReviewBillApplicationServiceSendMsgPool", 2, 20);

    /**
     * Each bill must carry "instanceid" and "id". All instances are rejected in one batch call
     * with the same comment. The bills are then saved as passed in. terminateUnHandledReviewCoop
     * logs and swallows its own exceptions, so a failure there does not undo the rejection or the
     * save.
     */
    public void rejectToPreviousBill(DynamicObject[] reviewBills, String rejectComment) {
        List<Long> insIds = Arrays.stream(reviewBills).map(item -> item.getLong("instanceid"))
                .collect(Collectors.toList());
        ACTV_SERVICE.batchRejectTask(insIds, rejectComment);
        reviewBillDomainService.update(reviewBills);
        List<Long> reviewIds = Arrays.stream(reviewBills).map(item -> item.getLong("id"))
                .collect(Collectors.toList());
        // 终止考察下的 常委的审议
        terminateUnHandledReviewCoop(reviewIds, CoopStatusEnum.TERMINATE, "cadm_pyzz");
    }

    /**
     * '开始审议'接口
     *
     * @param pkIds        考察单id 列表
     * @param reviewers    审议人员列表
     * @param reviewPoints 审议要点
     * @param reviewTopic  审议主题
     */
    public Set<String> doReview(List<Long> pkIds, DynamicObjectCollection reviewers, String reviewPoints, String reviewTopic, Date reviewTime, String reviewPlace) {
        // Everything up to update runs in one required transaction. Any exception is logged,
        // rolled back and rethrown.
        TXHandle txhandle = TX.required();
        // Ids of bills moved to in-review. The second async task reads them after commit to find
        // the new waiting rows.
        List<Long> sendMessageIds = Lists.newArrayList();
        // 所有需要终止审议的常委
        DynamicObjectCollection sendDiscardCoops = new DynamicObjectCollection();
        // Stays null until the query runs. If the query throws, the method rethrows, so null is
        // never returned.
        Set<String> failedBillNos = null;
        try {
            // 1、查询出需要审议的 考察单
            DynamicObject[] reviewBills = reviewBillDomainService.queryReviewBillById("id,billno,reviewstatus,coopcomprate,reviewpassrate,cooperateentry.coopstatus,cooperateentry.coopcreatetime,cooperateentry.cooperater,cooperateentry.entryperson,cooperateentry.revresult,cooperateentry.entrynominatebill,cooperateentry.entrycreator,cooperateentry.coopsla,modifier,modifytime,reviewtopic,reviewpoints,person,nominatebill,reviewtime,reviewplace,cooperateentry.hisrevrecord", pkIds);
            // canReview splits the loaded bills into two groups. For pkIds [1,2,3] where bill 2
            // cannot be reviewed, only bills 1 and 3 are processed, and bill 2's billno is
            // returned as a failure.
            List<DynamicObject> canReviewBills = Arrays.stream(reviewBills).filter(reviewBill -> ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus"))).collect(Collectors.toList());

            failedBillNos = Arrays.stream(reviewBills).filter(reviewBill -> !ReviewStatusEnum.canReview(reviewBill.getString("reviewstatus"))).map(reviewBill -> reviewBill.getString("billno")).collect(Collectors.toSet());

            // 4、添加审议协作单
            Date currDate = new Date();
            // Read once, so every new row and bill in this round gets the same creator and
            // modifier.
            long currUserId = RequestContext.get().getCurrUserId();
            // 未找到可 '开始审议' 的 所有协作单 ，直接 返回
            if (CollectionUtils.isEmpty(canReviewBills)) {
                // Returning here closes the transaction in finally without marking rollback, and
                // no messages are sent.
                return failedBillNos;
            }
            List<Object> pkIdList = canReviewBills.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(pkIdList)) {
                // Existing history records for these bills get their status updated before the new
                // round's record is added below.
                reviewHisService.updateStatusByReviewIds(pkIdList);
            }
            canReviewBills.forEach(canReviewBill -> {
                // 协作单
                DynamicObjectCollection entry = canReviewBill.getDynamicObjectCollection("cooperateentry");
                entry.forEach(entryRow -> {
                    // Rows that are already discarded are skipped, so they are not queued for a
                    // second discard notice. Every other row is discarded and queued.
                    if (!CoopStatusEnum.DISCARD.getVal().equals(entryRow.getString("coopstatus"))) {
                        // 之前协作单，没有废弃的，统一废弃
                        sendDiscardCoops.add(entryRow);
                        entryRow.set("coopstatus", CoopStatusEnum.DISCARD.getVal());
                    }
                });
                // 考察历史记录插入
                DynamicObject emptyDynamic = reviewHisService.createEmptyDynamic();
                emptyDynamic.set("review",canReviewBill.getPkValue());
                emptyDynamic.set("reviewtopic",reviewTopic);
                emptyDynamic.set("reviewpoints",reviewPoints);
                emptyDynamic.set("reviewtime",reviewTime);
                emptyDynamic.set("reviewplace",reviewPlace);
                emptyDynamic.set("status", ExamHisStatusEnum.VALID.getNumber());
                emptyDynamic.set("createtime",new Date());
                Object[] hisObj = reviewHisService.add(new DynamicObject[]{emptyDynamic});
                // add returns the saved records. The key of the single record passed in links this
                // bill's new rows to this round.
                Object hisPk = ((DynamicObject) hisObj[0]).getPkValue();

                // 把所有人员插入协作单 ，并完善 插入状态
                reviewers.forEach(reviewer -> {
                    // Adds one waiting row per reviewer for each bill. For example, 2 bills and 3
                    // reviewers give 2 history records and 6 new rows. Each reviewer is read from
                    // its "fbasedataid" field.
                    DynamicObject entryDy = entry.addNew();
                    entryDy.set("hisrevrecord", Long.parseLong(hisPk.toString()));
                    entryDy.set("coopstatus", CoopStatusEnum.WAIT.getVal());
                    entryDy.set("coopcreatetime", currDate);
                    entryDy.set("cooperater", reviewer.getDynamicObject("fbasedataid"));
                    entryDy.set("entryperson", canReviewBill.get("person"));
                    entryDy.set("entrynominatebill", canReviewBill.get("nominatebill"));
                    entryDy.set("entrycreator", currUserId);
                });
                // 修改考察单 ，最新一轮审议时间和审议人员那
                canReviewBill.set("modifier", currUserId);
                canReviewBill.set("modifytime", currDate);
                canReviewBill.set("reviewtopic", reviewTopic);
                canReviewBill.set("reviewpoints", reviewPoints);
                canReviewBill.set("reviewtime",reviewTime);
                canReviewBill.set("reviewplace",reviewPlace);
                // Stored as the text "0%" because no row of the new round is complete yet.
                canReviewBill.set("coopcomprate", "0%");
                canReviewBill.set("reviewstatus", ReviewStatusEnum.IN_REVIEW.getReviewStatus());
                sendMessageIds.add(canReviewBill.getLong("id"));
            });

            // One save persists the bill fields and the cooperateentry rows, both the newly
            // discarded ones and the new waiting ones.
            reviewBillDomainService.update(canReviewBills.toArray(new DynamicObject[0]));
        } catch (Exception e) {
            LOG.error("ReviewBillApplicationService  error  ", e);
            txhandle.markRollback();
            // Checked exceptions are wrapped so the signature needs no throws clause. The
            // transaction is already marked for rollback.
            throw e instanceof RuntimeException ? (RuntimeException) e : new RuntimeException(e);
        } finally {
            txhandle.close();
        }
        // 发送 废弃通知
        EXECUTOR_SERVICE.submit(() -> {
            sendDiscardCoops.stream().forEach(coopBill -> sendMessage(coopBill, "entrynominatebill.id", "cadm_bh"));
        });
        // 发送 消息
        EXECUTOR_SERVICE.submit(() -> {
            // Re-queries the committed waiting rows of this round through the help-bill entity.
            // There the nominate field is "nominatebill.id" and the template is "cadm_xz".
            DynamicObject[] sendMessageBills = reviewHelpService.query("id,billno,nominatebill,cooperater", new QFilter[]{new QFilter("review", "in", sendMessageIds), new QFilter("coopstatus", "=", CoopStatusEnum.WAIT.getVal())});
            Arrays.stream(sendMessageBills).forEach(sendMessageBill -> sendMessage(sendMessageBill, "nominatebill.id", "cadm_xz"));
        });

        return failedBillNos;
    }

    /**
     * Builds a link that opens the cadm_reviewhelpbill form with formPkId set to the row's id. The
     * template message goes to the single cooperater on that row. The caller passes nominateKey
     * because entry rows and queried help bills name the field differently.
     */
    private void sendMessage(DynamicObject reviewHelpBill, String nominateKey, String msgTempNumber) {
        Long nominateId = reviewHelpBill.getLong(nominateKey);
        Long reviewHelpBillId = reviewHelpBill.getLong("id");
        Long cooPerterId = reviewHelpBill.getLong("cooperater.id");
        String contentUrl = new UrlBuilder(UrlService.getDomainContextUrl(), "cadm_reviewhelpbill")
                .setParameter("formPkId", String.valueOf(reviewHelpBillId)).builder();
        BosMessageService.sendTemplateMessage(contentUrl, Lists.newArrayList(cooPerterId), nominateId, "cadm_reviewhelpbill", msgTempNumber,reviewHelpBillId);
    }


    public DynamicObject[] getOriginalReviewBillById(String selectProperties, List<Long> pkIds) {
        return reviewBillDomainService.queryOriginalReviewBillById(selectProperties, pkIds);
    }

    public DynamicObject[] queryReviewBillById(String selectProperties, List<Long> pkIds) {
        return reviewBillDomainService.queryReviewBillById(selectProperties, pkIds);
    }

    public DynamicObject[] queryReviewBillByIdAndStatus(List<ReviewStatusEnum> reviewStatusEnumList, List<Long> pkIds) {
        return reviewBillDomainService.queryReviewBillByIdAndStatus(reviewStatusEnumList, pkIds);
    }

    public DynamicObject[] getOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        return reviewBillDomainService.queryOriginalReviewHelpBillById(selectProperties, pkIds);
    }

    public DynamicObject queryOne(String selectProperties, Object pkId) {
        return reviewBillDomainService.queryOne(selectProperties, pkId);
    }

    public DynamicObject getCompleteOneByNominateId(String selectProperties, long nominateId) {
        return reviewBillDomainService.getCompleteOneByNominateId(selectProperties, nominateId);
    }

    public void updateReviewStatusAndRate(Long reviewId) {
        reviewBillDomainService.updateReviewStatusAndRate(reviewId);
    }

    public void updateSendMsgTime(Long entryId) {
        reviewBillDomainService.updateSendMsgTime(entryId);
    }

    /**
     * Runs in a required transaction. An exception is logged and rolled back but not rethrown, so
     * callers carry on as if it succeeded.
     */
    public void terminateUnHandledReviewCoop(List<Long> reviewIds, CoopStatusEnum coopStatusEnum, String msgTempNumber) {
        TXHandle required = TX.required();
        try {
            reviewBillDomainService.terminateUnHandledReviewCoop(reviewIds, coopStatusEnum, msgTempNumber);
        }catch (Exception e){
            required.markRollback();
            LOG.error("terminateUnHandledReviewCoop fail by exception ",e);
        }finally {
            required.close();
        }

    }

    public DynamicObject[] getReviewHelpByReviewId(String selectProperties, Object reviewId) {
        // Returns every cooperation row whose "review" field equals the given review id.
        return reviewHelpService.query(selectProperties, new QFilter[]{new QFilter("review", "=", reviewId)});
    }
    /**
     * @Description: 任前备案-考察通知书(单据) 查 常委审议过程(实体)
     * @param selectProperties
     * @param hisRevRecordPkId
     * @return
     */
    public DynamicObject[] getReviewHelpListByHisRevRecord(String selectProperties, Object hisRevRecordPkId) {
        // Filters on "hisrevrecord", so only the rows of the one review round tied to that history
        // record are returned.
        return reviewHelpService.query(selectProperties, new QFilter[]{new QFilter("hisrevrecord", "=", hisRevRecordPkId)});
    }
    public boolean ifExistReviewHelp(QFilter[] qFilters) {
        return reviewHelpService.ifExistReviewHelp(qFilters);
    }

    public DynamicObject getReviewHisByRecordId(String selectProperties, Object recordId) {
        return reviewHisService.getReviewHisByRecordId(selectProperties,recordId);
    }
    /**
     * 根据审议使用权限过滤审议单
     */
    public DynamicObject[] queryByPermission(String selectProperties, long userId, List<String> statusList, String permItemId) {
        return reviewBillDomainService.queryByPermission(selectProperties, userId, statusList, permItemId);
    }
}
