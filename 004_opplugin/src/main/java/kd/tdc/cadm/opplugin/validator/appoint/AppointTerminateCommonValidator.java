/*
 * Lets a bill be terminated only when both its appointment status and its nomination status are in
 * allowed sets; any other pairing adds a fatal error for that bill.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * 任免中止的公用校验类
 */
public class AppointTerminateCommonValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            final DynamicObject dismissBill = dataEntity.getDataEntity();
            String appointStatus = dismissBill.getString("appointstatus");
            String nominateStatus = dismissBill.getString("nominatestatus");
            // The allowed lists are rebuilt for each bill and hold enum values, compared as
            // strings with the two fields read above.
            List<String> canTerminatedNominateStatus = Lists.newArrayList(
                    //只有提名成功的和重新提交任免才可以中止
                    NominateStatusEnum.SUCCESS_NOMINATE.getVal(), NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
            //只有待任免和任免流程中的才可以中止
            List<String> canTerminatedAppointStatus = Lists.newArrayList(AppointStatusEnum.WAIT_APPOINT.getVal(),
                    AppointStatusEnum.ING_APPOINT.getVal());
            // Both checks must pass: for example a WAIT_APPOINT bill whose nomination status is
            // neither SUCCESS_NOMINATE nor RESUBMIT_NOMINATE is rejected, and so is a
            // RESUBMIT_NOMINATE bill whose appointment status is outside WAIT_APPOINT and
            // ING_APPOINT.
            if (!(canTerminatedAppointStatus.contains(appointStatus) && canTerminatedNominateStatus.contains(nominateStatus))) {
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("只可终止【任免流程中】或【待重新提交】的单据",
                        "AppointTerminateCommonValidator_0", "tdc-cadm-opplugin"));
            }
        }
    }
}
