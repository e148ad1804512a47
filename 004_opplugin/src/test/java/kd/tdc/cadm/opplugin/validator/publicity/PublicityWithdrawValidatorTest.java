package kd.tdc.cadm.opplugin.validator.publicity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PublicityWithdrawValidatorTest {

    private static Object bill(String status, String batchNum) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_publicity");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        bill.set("pubstatus", status);
        bill.set("pubbatchnum", batchNum);
        helper.saveOne(bill);
        return bill.getPkValue();
    }

    /** A bill never published (no batch) and a lone finished bill of a batch are not withdrawn, each with the bill's message. */
    @Test
    public void unpublishedOrFinishedBillsAreNotWithdrawn() {
        InMemoryStore.clear();
        RequestContext.set(1001L, "Admin", 1L);
        Object unpublished = bill("10", null);
        Object finished = bill("60", "B9");
        OperateOption check = OperateOption.create();
        check.setVariableValue("isopcancel", "1");

        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : OperationServiceHelper.executeOperate("withdraw", "cadm_publicity",
                new Object[] {unpublished, finished}, check).getAllErrorOrValidateInfo()) {
            messages.add(info.getPkValue().equals(unpublished) + " " + info.getMessage());
        }
        assertEquals("[true 只可撤回待进入公示期或公示中的单据。, false B9 只可撤回待进入公示期或公示中的单据。]", messages.toString());
    }
}
