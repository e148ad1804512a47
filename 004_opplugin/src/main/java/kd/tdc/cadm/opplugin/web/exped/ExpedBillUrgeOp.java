/*
 * Sends an urge for one expedited coop bill, chosen by the operation option rather than by the
 * selected entities.
 */
package kd.tdc.cadm.opplugin.web.exped;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExpedCoopBillApplicationService;

/**
 * 转正考察协作催办
 */
public class ExpedBillUrgeOp extends HRDataBaseOp {
    private static final ExpedCoopBillApplicationService expedCoopBillApplicationService = ServiceFactory.getService(ExpedCoopBillApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // The coop id comes from the option variable "id" set by the caller.
        long expedCoopId = Long.parseLong(this.getOption().getVariableValue("id"));
        // Long.parseLong throws NumberFormatException on a missing or non-numeric id, so in that
        // case this urge is never sent.
        expedCoopBillApplicationService.urge(expedCoopId);
    }
}
