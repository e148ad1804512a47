/*
 * For each already-saved exped bill, reloads the stored status and raises a fatal error when it
 * differs from the status on the submitted entity. This blocks operations started from an
 * out-of-date page.
 */
package kd.tdc.cadm.opplugin.validator.exped;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;

/**
 * @Description 考察记录单状态校验
 */
public class ExpedBillStatusValidator extends HRDataBaseValidator {
    private static final ExpedBillApplicationService expedService = ServiceFactory.getService(ExpedBillApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Long billPkId = (Long)dataEntity.getBillPkId();
            // A null or zero id marks a bill that has not been saved, so there is no stored row to
            // compare. isEmpty runs first so the unboxing in billPkId == 0 never sees null.
            if (HRObjectUtils.isEmpty(billPkId) || billPkId == 0) {
                // 新增的不进行校验
                continue;
            }
            DynamicObject bill = expedService.queryExpedOriOneById("expedstatus", billPkId);
            String expedStatus = bill.getString("expedstatus");
            // HRStringUtils.equals compares the submitted status with the stored one; any
            // difference, including one side being null, fails the check.
            if (!HRStringUtils.equals(dataEntity.getDataEntity().getString("expedstatus"), expedStatus)) {
                addFatalErrorMessage(dataEntity, ResManager.loadKDString("操作失败，因该考察记录单状态已更新，请先刷新页面。", "ExpedBillStatusValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
