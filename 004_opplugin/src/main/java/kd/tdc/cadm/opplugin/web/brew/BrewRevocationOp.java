/*
 * Revokes brew bills. Only the validators run when the option "isopcancel" is "1". Otherwise,
 * inside the transaction, the ids of all bills in the batch and the revoke reason go to the brew
 * bill service in one call, and the service does the update. This operation does not change the
 * bill packages itself.
 */
package kd.tdc.cadm.opplugin.web.brew;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.BrewBillApplicationService;

/**
 * 撤销酝酿
 */
public class BrewRevocationOp extends HRDataBaseOp {
    private static final BrewBillApplicationService brewBillApplicationService = ServiceFactory.getService(BrewBillApplicationService.class);

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        OperateOption option = this.getOption();
        // With isopcancel "1" only the validators run; the bills are left as they are.
        String isOpCancel = option.getVariableValue("isopcancel", null);
        if (HRStringUtils.equals(isOpCancel, "1")) {
            e.setCancel(true);
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // 撤销原因
        String revokeReason = this.getOption().getVariableValue("withdrawreason", null);
        // Only the ids are passed on; the service works from ids, not from the bill packages
        // loaded for the operation.
        List<Long> brewIds = Arrays.stream(e.getDataEntities()).map(bill -> bill.getLong("id")).collect(Collectors.toList());
        brewBillApplicationService.revokeUpdateBrewBill(brewIds, revokeReason);
    }
}
