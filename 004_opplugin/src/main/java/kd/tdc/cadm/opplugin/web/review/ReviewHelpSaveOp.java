/*
 * Saving this entity keeps every validator registered by the base data operation and also runs
 * ReviewHelpSubmitValidator.
 */
package kd.tdc.cadm.opplugin.web.review;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.opplugin.validator.review.ReviewHelpSubmitValidator;

/**
 * 保存时添加协助提交校验
 */
public class ReviewHelpSaveOp extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Added after the super call, so this check runs alongside the inherited validators.
        args.addValidator(new ReviewHelpSubmitValidator());
    }
}
