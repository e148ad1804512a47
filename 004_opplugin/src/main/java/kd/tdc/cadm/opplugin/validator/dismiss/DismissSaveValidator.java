/*
 * Lets a dismissal bill be saved only while its appointment status is "waiting for appointment".
 * New bills, with no id or an id of 0, are skipped. Each other bill is checked against the status
 * value carried on the bill itself.
 */
package kd.tdc.cadm.opplugin.validator.dismiss;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;

/**
 * 免职单保存校验器，只可保存待任免的单据
 */
public class DismissSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            // The cast assumes the bill's primary key is a Long.
            Long billPkId = (Long) dataEntity.getBillPkId();
            // 新增的不进行校验
            if (HRObjectUtils.isEmpty(billPkId) || billPkId == 0L) {
                continue;
            }
            // appointstatus is loaded by DismissBillSaveOp; BillStatusCheckValidator has already
            // compared it with the stored value.
            String appointStatus = dataEntity.getDataEntity().getString("appointstatus");
            // Calling equals on the enum value means a null status fails the check instead of
            // throwing.
            if (!AppointStatusEnum.WAIT_APPOINT.getVal().equals(appointStatus)) {
                addFatalErrorMessage(dataEntity,
                        ResManager.loadKDString("只可保存待任免的单据。", "DismissSaveValidator_0", "tdc-cadm-opplugin", new Object[0]));
            }
        }
    }
}
