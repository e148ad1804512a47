/*
 * Releases a single bill in two phases that talk to each other through the operation option.
 * Inside the transaction, the release service processes the first data entity and reports whether
 * the workflow should advance. That answer is stored as the text "true" or "false" under ifToNext.
 * After the transaction the flag is read back, and if it is true the workflow task named by the
 * bill's instanceid is consented through the activity service.
 */
package kd.tdc.cadm.opplugin.web.release;

import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.actv.ActvGenerateExtService;
import kd.tdc.cadm.bussiness.application.service.ReleaseBillApplicationService;

/**
 * 单人下达
 */
public class ReleaseOp extends HRDataBaseOp {

    private static final ReleaseBillApplicationService RELEASE_BILL_APPLICATION_SERVICE =
        ServiceFactory.getService(ReleaseBillApplicationService.class);
    private static final ActvGenerateExtService ACTV_SERVICE =
        ServiceFactory.getService(ActvGenerateExtService.class);

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] dataEntities = e.getDataEntities();
        // Only index 0 is released, so the operation assumes at least one entity and handles one
        // bill per call.
        boolean ifToNext = RELEASE_BILL_APPLICATION_SERVICE.doReleaseForSingleBill(dataEntities[0]);
        OperateOption option = this.getOption();
        option.setVariableValue("ifToNext", String.valueOf(ifToNext));
    }

    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        super.afterExecuteOperationTransaction(e);
        // 判断流程节点是否跳转至下一节点
        OperateOption option = this.getOption();
        String ifToNext = option.getVariableValue("ifToNext");
        // parseBoolean treats null or any text other than "true" as false, so the task is
        // consented only when the transaction phase stored true.
        if (Boolean.parseBoolean(ifToNext)) {
            DynamicObject[] dataEntities = e.getDataEntities();
            DynamicObject releaseBill = dataEntities[0];
            ACTV_SERVICE.batchConsentTask(Collections.singletonList(releaseBill.getLong("instanceid")), " ");
        }
    }
}
