/*
 * Allows withdrawing a release bill only when ReleaseStatusEnum.canBeWithdraw accepts its release
 * status. A bill that fails gets one fatal error.
 */
package kd.tdc.cadm.opplugin.validator.release;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;

/**
 * 发布撤回校验器：只可撤回待生效的单据
 */
public class ReleaseWithdrawValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // The status is read from the bill package loaded for the operation; the database is
            // not queried again here.
            String releaseStatus = dataEntity.getDataEntity().getString("releasestatus");
            if (!ReleaseStatusEnum.canBeWithdraw(releaseStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可撤回待生效的单据。", "ReleaseWithdrawValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
