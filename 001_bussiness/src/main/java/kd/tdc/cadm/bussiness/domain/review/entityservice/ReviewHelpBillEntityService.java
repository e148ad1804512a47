/*
 * Reads and updates review collaboration sheets in entity "cadm_reviewhelpbill" through one shared
 * static helper. Lookups filter on the review reference or on the sheet id. Each update method
 * first queries the field it then sets and writes the loaded objects back, so the two steps must
 * stay in that order. The plain query, update and exists methods pass caller-built filters
 * straight to the helper.
 */
package kd.tdc.cadm.bussiness.domain.review.entityservice;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;

/**
 * 干部评议协作单领域服务
 */
public class ReviewHelpBillEntityService {

    /**
     * 评议协作单的Repository
     */
    private static final HRBaseServiceHelper REVIEW_HELP_BILL_REPOSITORY = new HRBaseServiceHelper("cadm_reviewhelpbill");


    /**
     * 校验评议单是否已经存在协作单
     *
     * @param reviewBillId 评议单ID
     * @return 是否存在协作单
     */
    public boolean isExistsByReviewId(Long reviewBillId) {
        QFilter reviewFilter = new QFilter("review", QCP.equals, reviewBillId);
        return REVIEW_HELP_BILL_REPOSITORY.isExists(reviewFilter);
    }


    /**
     * 根据评议协作单ID，查询协作单数据
     *
     * @param selectProperties 查询字段
     * @param pkIds            协作单ID
     * @return 协作单查询结果
     */
    public DynamicObject[] queryOriginalReviewHelpBillById(String selectProperties, List<Long> pkIds) {
        QFilter idFilter = new QFilter("id", QCP.in, pkIds);

        return REVIEW_HELP_BILL_REPOSITORY.queryOriginalArray(selectProperties, new QFilter[]{idFilter});
    }

    /**
     * 根据评议单ID更新评议协作单的协作状态为已作废
     * @param reviewBillId 评议单ID
     */
    public void updateReviewStatus(Long reviewBillId) {
        QFilter reviewFilter = new QFilter("review", QCP.equals, reviewBillId);
        // Loads every collaboration sheet linked to the review; when none match, update receives
        // an empty array.
        DynamicObject[] bills = REVIEW_HELP_BILL_REPOSITORY.query("coopstatus",new QFilter[]{reviewFilter});
        for (DynamicObject bill : bills) {
            // Every sheet is set to DISCARD, whatever its current coopstatus.
            bill.set("coopstatus",CoopStatusEnum.DISCARD.getVal());
        }
        REVIEW_HELP_BILL_REPOSITORY.update(bills);
    }

    /**
     * 根据评议协作单Id更新 发送的时间
     * @param entryId 评议协作单ID
     */
    public void updateSendMsgTime(Long entryId) {
        QFilter reviewFilter = new QFilter("id", QCP.equals, entryId);
        // Loads only sendtime for the one sheet with this id, which is then overwritten with the
        // current time and saved with updateDataOne.
        DynamicObject entry = REVIEW_HELP_BILL_REPOSITORY.queryOne("sendtime",reviewFilter);
        Date date = new Date();
        entry.set("sendtime",date);
        REVIEW_HELP_BILL_REPOSITORY.updateDataOne(entry);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return REVIEW_HELP_BILL_REPOSITORY.query(selectProperties, filters);
    }

    public void update(DynamicObject[] bills) {
        REVIEW_HELP_BILL_REPOSITORY.update(bills);
    }

    /**
     * True when any sheet matches the given filters.
     */
    public boolean ifExistReviewHelp(QFilter[] qFilters) {
        return REVIEW_HELP_BILL_REPOSITORY.isExists(qFilters);
    }

}
