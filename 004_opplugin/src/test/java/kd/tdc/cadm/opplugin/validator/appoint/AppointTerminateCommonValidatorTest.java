package kd.tdc.cadm.opplugin.validator.appoint;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppointTerminateCommonValidatorTest {

    private static Object bill(String appointStatus, String nominateStatus) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_nominatebill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("appointstatus", appointStatus);
        bill.set("nominatestatus", nominateStatus);
        helper.saveOne(bill);
        return bill.getPkValue();
    }

    /** A bill sent back to be resubmitted may be terminated; a finished appointment may not. */
    @Test
    public void resubmittedBillsMayBeTerminatedFinishedOnesNot() {
        InMemoryStore.clear();
        RequestContext.set(1001L, "Admin", 1L);
        Object resubmitted = bill("0", "1");
        Object finished = bill("2", "2");
        OperateOption preRun = OperateOption.create();
        preRun.setVariableValue("isopcancel", "1");

        List<IOperateInfo> errors = OperationServiceHelper.executeOperate("terminate", "cadm_nominatebill",
            new Object[] {resubmitted, finished}, preRun).getAllErrorOrValidateInfo();
        assertEquals(1, errors.size());
        assertEquals(finished, errors.get(0).getPkValue());
        assertEquals("只可终止【任免流程中】或【待重新提交】的单据", errors.get(0).getMessage());
    }
}
