/*
 * Blocks unsubmitting any appointment bill that the nomination application service says cannot be
 * withdrawn. The service is asked once per bill by its id, and a fatal error carries the service's
 * own message text.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import kd.bos.dataentity.Tuple;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;

/**
 * 撤销任免的公用校验类：只可撤销可撤回的单据（同单据界面撤销按钮的显示规则）
 */
public class AppointUnSubmitCommonValidator extends HRDataBaseValidator {

    /**
     * A single service instance, fetched when the class loads, is shared by every validator
     * instance.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Tuple<Boolean, Tuple<String, String>> enableUnSubmit =
                    nominateApplicationService.judgeEnableUnSubmit(dataEntity.getDataEntity().getLong("id"));
            // item1 is the verdict; item2.item2 is the message shown to the user when unsubmitting
            // is refused.
            if (!enableUnSubmit.item1) {
                this.addFatalErrorMessage(dataEntity, enableUnSubmit.item2.item2);
            }
        }
    }
}
