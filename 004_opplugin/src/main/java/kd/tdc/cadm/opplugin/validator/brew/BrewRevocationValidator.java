/*
 * Blocks revoking a brew bill when the brew bill application service says revocation is not
 * allowed. Each bill is judged by its id under the operation key "revocation", and a refusal
 * becomes a fatal error carrying the service's message.
 */
package kd.tdc.cadm.opplugin.validator.brew;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;

/**
 * @description: 酝酿撤销校验器（同单据界面撤销前的判断）
 */
public class BrewRevocationValidator extends HRDataBaseValidator {
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Tuple<Boolean, Tuple<String, String>> judgeResult =
                    brewBillApplicationService.judgeEnableRevocation(dataEntity.getDataEntity().getLong("id"), "revocation");
            if (!judgeResult.item1) {
                this.addFatalErrorMessage(dataEntity, judgeResult.item2.item2);
            }
        }
    }
}
