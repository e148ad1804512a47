package kd.tdc.cadm.bussiness.domain.review.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.domain.examine.enums.ExamHisStatusEnum;

/**
 * 评议历史记录 领域服务
 * One row per review round in cadm_reviewhis. Each review bill keeps one VALID row, because the
 * earlier rows are discarded before a new round is added.
 */
public class ReviewHisDomainService {

    private static final HRBaseServiceHelper REVIEW_HIS_REPOSITORY = new HRBaseServiceHelper("cadm_reviewhis");

    /**
     * 将评议单所有生效中的历史记录置为已废弃
     */
    public void updateStatusByReviewIds(List<Object> reviewIds) {
        QFilter reviewFilter = new QFilter("review", QCP.in, reviewIds);
        QFilter statusFilter = new QFilter("status", QCP.equals, ExamHisStatusEnum.VALID.getNumber());
        DynamicObject[] reviewHis = REVIEW_HIS_REPOSITORY.query("id,status", new QFilter[]{reviewFilter, statusFilter});
        for (DynamicObject his : reviewHis) {
            his.set("status", ExamHisStatusEnum.DISCARD.getNumber());
        }
        REVIEW_HIS_REPOSITORY.update(reviewHis);
    }

    public DynamicObject createEmptyDynamic() {
        return REVIEW_HIS_REPOSITORY.generateEmptyDynamicObject();
    }

    /**
     * Returns what save returns: the saved rows, with their keys set.
     */
    public Object[] add(DynamicObject[] reviewHis) {
        return REVIEW_HIS_REPOSITORY.save(reviewHis);
    }

    public DynamicObject getReviewHisByRecordId(String selectProperties, Object recordId) {
        return REVIEW_HIS_REPOSITORY.queryOne(selectProperties, recordId);
    }
}
