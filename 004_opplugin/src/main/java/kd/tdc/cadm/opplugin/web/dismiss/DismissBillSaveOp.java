/*
 * Saves dismissal bills. It loads the employee and both status fields. The status fields are
 * checked by BillStatusCheckValidator, and DismissSaveValidator runs next. Inside the transaction,
 * setOpBoId is called on each bill.
 */
package kd.tdc.cadm.opplugin.web.dismiss;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.opplugin.validator.appoint.BillStatusCheckValidator;
import kd.tdc.cadm.opplugin.validator.dismiss.DismissSaveValidator;

public class DismissBillSaveOp extends HRDataBaseOp {
    /**
     * One service instance, obtained when the class loads and shared across calls.
     */
    private static final NominateApplicationService NOMINATE_APPLICATION_SERVICE = ServiceFactory.getService(NominateApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // The two status fields are loaded because BillStatusCheckValidator is given exactly these
        // names.
        fieldKeys.addAll(Lists.newArrayList("employee", "appointstatus", "nominatestatus"));
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // Both validators are added to the same event. An error from either one can reject the
        // save.
        e.addValidator(new BillStatusCheckValidator("appointstatus", "nominatestatus"));
        e.addValidator(new DismissSaveValidator());
    }

    @Override
    public void beginOperationTransaction(final BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // Each bill is handled on its own; there is no batch form of this call here.
            NOMINATE_APPLICATION_SERVICE.setOpBoId(dataEntity);
        }
    }


}
