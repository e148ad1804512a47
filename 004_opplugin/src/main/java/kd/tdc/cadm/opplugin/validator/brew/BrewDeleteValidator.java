/*
 * Stops deletion of brewing bills whose brewstatus equals the BREWOVER number by adding a fatal
 * error for each; bills in any other status, including a null one, pass.
 */
package kd.tdc.cadm.opplugin.validator.brew;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.brew.enums.BrewStatusEnum;

/**
 * @description: 酝酿删除校验器
 */
public class BrewDeleteValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject bill = dataEntity.getDataEntity();
            String brewStatus = bill.getString("brewstatus");
            // The constant is on the left, so a null brewstatus compares false instead of
            // throwing.
            if (BrewStatusEnum.BREWOVER.getNumber().equals(brewStatus)) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("酝酿完成的数据不能删除", "BrewDeleteValidator_1", "tdc-cadm-opplugin"));
            }
        }
    }

}
