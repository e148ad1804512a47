/*
 * Saves a request bill while keeping its collaboration ratio as it is stored, not as it was
 * edited. Before the transaction writes, each bill's expedcoopratio is reloaded from the stored
 * record and copied onto the entity. The one exception is that a stored hyphen is turned into a
 * single space.
 */
package kd.tdc.cadm.opplugin.web.exped;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRDyObjectPropUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedBillApplicationService;
import kd.tdc.cadm.opplugin.validator.exped.ExpedBillStatusValidator;

/**
 * @Description: 申请单保存操作插件
 */
public class ExpedBillSaveOp extends HRDataBaseOp {
    private static final ExpedBillApplicationService expedService = ServiceFactory.getService(ExpedBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Loads the status and ratio fields, since the ratio is overwritten in
        // beginOperationTransaction.
        fieldKeys.add("expedstatus");
        fieldKeys.add("expedcoopratio");
        e.setFieldKeys(fieldKeys);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ExpedBillStatusValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        for (DynamicObject dataEntity : args.getDataEntities()) {
            // Queries only the expedcoopratio field of the stored bill by its id; one query runs
            // for each bill.
            DynamicObject expedBill = expedService.queryExpedOriOneById("expedcoopratio", dataEntity.getLong("id"));
            String expedCoopRatio = HRDyObjectPropUtil.getString(expedBill, "expedcoopratio");
            // Example: a stored "-" becomes " "; a stored empty or null value is written back as
            // it is; any other stored value also stays unchanged and replaces whatever the form
            // sent.
            dataEntity.set("expedcoopratio", HRStringUtils.isNotEmpty(expedCoopRatio) && "-".equals(expedCoopRatio) ? " " : expedCoopRatio);
        }
    }

}
