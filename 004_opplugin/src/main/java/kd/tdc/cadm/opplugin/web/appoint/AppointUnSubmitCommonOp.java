/*
 * Unsubmits appointment bills. Only the validators run when the option "isopcancel" is "1".
 * Otherwise each bill is set back to waiting for appointment, with a nomination status that asks
 * for resubmission. After the transaction the nomination service withdraws the linked business
 * activities for the whole batch.
 */
package kd.tdc.cadm.opplugin.web.appoint;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.bussiness.domain.nominate.enums.AppointStatusEnum;
import kd.tdc.cadm.bussiness.domain.nominate.enums.NominateStatusEnum;

/**
 * 撤销任免的通用操作
 */
public class AppointUnSubmitCommonOp extends HRDataBaseOp {
    /**
     * The service is fetched once when the class loads and shared by every instance.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        // billno, the two status fields and actvplanhis are loaded into the bills that the service
        // receives after the transaction.
        fieldKeys.addAll(Lists.newArrayList("billno", "appointstatus", "nominatestatus", "actvplanhis"));
        e.setFieldKeys(fieldKeys);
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
        // 撤销后单据回到待重新提交
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // Both statuses are reset inside the transaction, so they are saved together with the
            // operation.
            dataEntity.set("appointstatus", AppointStatusEnum.WAIT_APPOINT.getVal());
            dataEntity.set("nominatestatus", NominateStatusEnum.RESUBMIT_NOMINATE.getVal());
        }
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        // The service runs after the transaction, so it sees the bills with their reset statuses
        // already saved.
        super.afterExecuteOperationTransaction(e);
        // 撤回关联业务活动并终止其任务
        nominateApplicationService.batchUnSubmitAppointBill(e.getDataEntities());
    }
}
