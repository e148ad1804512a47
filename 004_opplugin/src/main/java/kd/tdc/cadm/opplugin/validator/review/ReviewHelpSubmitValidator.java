/*
 * Before a review-help bill is submitted, this validator re-reads each bill's coopstatus through
 * the review bill service. If that status is processed, terminated or discarded, the bill gets a
 * fatal error. The check relies on the stored status, not on the form, so a page showing an older
 * state cannot push the submit through.
 */
package kd.tdc.cadm.opplugin.validator.review;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.bussiness.domain.review.enmus.CoopStatusEnum;

public class ReviewHelpSubmitValidator extends HRDataBaseValidator {

    /**
     * Service instance shared by every validator instance. It is obtained once when the class
     * loads.
     */
    private static final ReviewBillApplicationService reviewBillApplicationService = ServiceFactory.getService(ReviewBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();

        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Object billPkId = dataEntity.getBillPkId();
            List<Long> pkIds = new ArrayList<>();
            // The bill primary key is converted to text and then to Long, so any key type whose
            // text is numeric is accepted.
            pkIds.add(Long.valueOf(billPkId.toString()));

            DynamicObject[] bills = reviewBillApplicationService.getOriginalReviewHelpBillById("coopstatus", pkIds);
            // One id is passed, so only the first returned row is read.
            String coopStatus = bills[0].getString("coopstatus");
            if (CoopStatusEnum.PROCESSED.getVal().equals(coopStatus)
                    || CoopStatusEnum.TERMINATE.getVal().equals(coopStatus)
                    || CoopStatusEnum.DISCARD.getVal().equals(coopStatus)) {
                // Message text: the bill status has changed, refresh the page manually.
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请手动刷新页面", "ReviewHelpSubmitValidator_0", "tdc-cadm-opplugin", new Object[0]));
            }
        }
    }
}
