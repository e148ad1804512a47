/*
 * Withdraws release bills in one of two modes. It either runs only the operation's validators, or
 * it sets every selected bill back to the re-publicize status with the caller's withdraw reason
 * and hands them to the release bill service. The isopcancel option picks the mode. It is checked
 * in beforeExecuteOperationTransaction, which stops the flow before beginOperationTransaction can
 * change anything.
 */
package kd.tdc.cadm.opplugin.web.release;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;
import kd.tdc.cadm.bussiness.domain.release.enums.ReleaseStatusEnum;

/**
 * 发布撤回
 */
public class ReleaseWithdrawOp extends HRDataBaseOp {

    private static final ReleaseBillApplicationService RELEASE_BILL_APPLICATION_SERVICE =
        ServiceFactory.getService(ReleaseBillApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Both fields are written in beginOperationTransaction, so they must be loaded on the
        // entities.
        fieldKeys.add("releasestatus");
        fieldKeys.add("withdrawreason");
    }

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
        // 撤回理由
        String withdrawReason = getOption().getVariableValue("textedittitle", null);
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            // 撤回后单据待重新发布
            dataEntity.set("releasestatus", ReleaseStatusEnum.RE_PUBLICIZED.getNum());
            dataEntity.set("withdrawreason", withdrawReason);
        }
        // Called after the fields are set, so the service receives entities that already carry the
        // new status and reason.
        RELEASE_BILL_APPLICATION_SERVICE.withdrawReleaseBill(dataEntities);
    }
}
