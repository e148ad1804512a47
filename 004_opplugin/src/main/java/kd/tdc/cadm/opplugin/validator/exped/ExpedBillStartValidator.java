/*
 * Compares each exped bill's submitted status with the stored one and reports an error when they
 * differ, meaning the page is stale. Bills are not skipped when their id is empty or zero.
 */
package kd.tdc.cadm.opplugin.validator.exped;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;

/**
 * @Description 考察记录单状态校验
 */
public class ExpedBillStartValidator extends HRDataBaseValidator {
    private static final ExpedBillApplicationService expedService = ServiceFactory.getService(ExpedBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Long billPkId = (Long)dataEntity.getBillPkId();
            // Reads the stored record by primary key; only expedstatus is used below.
            DynamicObject bill = expedService.queryExpedOriOneById("expedstatus,expedplan", billPkId);
            String expedStatus = bill.getString("expedstatus");
            if (!HRStringUtils.equals(dataEntity.getDataEntity().getString("expedstatus"), expedStatus)) {
                // Reported with addErrorMessage rather than the fatal variant used by the
                // neighbouring validators.
                addErrorMessage(dataEntity, ResManager.loadKDString("单据状态已改变，请手动刷新页面。", "ExpedBillStartValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
