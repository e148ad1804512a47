/*
 * Sends an urge for one examine coop bill, chosen by the operation option rather than by the
 * selected entities.
 */
package kd.tdc.cadm.opplugin.web.examine;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ExamCoopBillApplicationService;

/**
 * 考察协作催办
 */
public class ExamineBillUrgeOp extends HRDataBaseOp {
    private static final ExamCoopBillApplicationService examCoopBillApplicationService = ServiceFactory.getService(ExamCoopBillApplicationService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        super.beginOperationTransaction(args);
        // The coop id comes from the option variable "id" set by the caller.
        long examCoopId = Long.parseLong(this.getOption().getVariableValue("id"));
        // Long.parseLong throws NumberFormatException on a missing or non-numeric id, so in that
        // case this call is never reached.
        examCoopBillApplicationService.urge(examCoopId);
    }
}
