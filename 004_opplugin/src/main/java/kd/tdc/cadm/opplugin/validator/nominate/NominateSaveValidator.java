/*
 * Lets a nomination bill be saved only while its stored appointment status is "waiting for
 * appointment". New bills, with no id or an id of 0, are skipped. Every other bill is re-read
 * through the nomination service for that one field, one query per bill.
 */
package kd.tdc.cadm.opplugin.validator.nominate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * @description: 保存校验器，只可保存待任免的单据
 */
public class NominateSaveValidator extends HRDataBaseValidator {

    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity entity : this.getDataEntities()) {
            // The cast assumes the bill's primary key is a Long.
            Long billPkId = (Long) entity.getBillPkId();
            // 新增的不进行校验
            if (HRObjectUtils.isEmpty(billPkId) || billPkId == 0L) {
                continue;
            }
            // 查询原始值，即保存前的值. NominateSaveOp sets appointstatus back to waiting, so a bill
            // already in appointment (or finished, or terminated) must not be saved again.
            DynamicObject bill = nominateApplicationService.getOriginalNominateBillById("appointstatus", billPkId);
            String appointStatus = bill.getString("appointstatus");
            // Calling equals on the enum value means a null stored status fails the check instead
            // of throwing.
            if (!AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatus)) {
                addFatalErrorMessage(entity, ResManager.loadKDString("只可保存待任免的单据", "NominateSaveValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
