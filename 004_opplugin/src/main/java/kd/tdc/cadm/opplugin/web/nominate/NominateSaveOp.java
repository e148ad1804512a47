/*
 * Prepares nominate bills for saving. Each bill is reset to waiting-for-appointment, passed to
 * setOpBoId, and given the waiting-nominate status unless it is already waiting or marked for
 * resubmission; validation happens first through NominateSaveValidator.
 */
package kd.tdc.cadm.opplugin.web.nominate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;
import kd.tdc.cadm.opplugin.validator.nominate.NominateSaveValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 保存操作插件
 */
public class NominateSaveOp extends HRDataBaseOp {

    private static final NominateApplicationService NOMINATE_APPLICATION_SERVICE = ServiceFactory.getService(NominateApplicationService.class);

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new NominateSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Every save resets the appointment status, whatever it was before.
            dataEntity.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            NOMINATE_APPLICATION_SERVICE.setOpBoId(dataEntity);

            String nominateStatus = dataEntity.getString("nominatestatus");
            // equalsAny is null-safe, so a null or empty status matches neither value and is
            // overwritten with the waiting value. A resubmit value is left as it is.
            if (!StringUtils.equalsAny(nominateStatus, NominateStatusEnum.WAIT_NOMINATE.getVal(), NominateStatusEnum.RESUBMIT_NOMINATE.getVal())) {
                dataEntity.set("nominatestatus", NominateStatusEnum.WAIT_NOMINATE.getVal());
            }
        }
    }

}
