package kd.tdc.cadm.opplugin.validator.publicity;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.tdc.cadm.opplugin.validator.Checks;

public class PublicityWithdrawValidatorTest {

    /** A bill never published (no batch) and a lone finished bill of a batch are not withdrawn, each with the bill's message. */
    @Test
    public void unpublishedOrFinishedBillsAreNotWithdrawn() {
        Checks.reset();
        Object unpublished = Checks.saved("cadm_publicity", "pubstatus", "10", "pubbatchnum", null);
        Object finished = Checks.saved("cadm_publicity", "pubstatus", "60", "pubbatchnum", "B9");

        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : Checks.errors("withdraw", "cadm_publicity", true, unpublished, finished)) {
            messages.add(info.getPkValue().equals(unpublished) + " " + info.getMessage());
        }
        assertEquals("[true 只可撤回待进入公示期或公示中的单据。, false B9 只可撤回待进入公示期或公示中的单据。]", messages.toString());
    }
}
