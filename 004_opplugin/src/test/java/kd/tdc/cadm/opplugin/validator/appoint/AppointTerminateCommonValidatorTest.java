/*
 * With only the validators run (checksOnly true), checks that terminate accepts a resubmitted
 * nomination bill and refuses a finished one.
 */
package kd.tdc.cadm.opplugin.validator.appoint;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import kd.bos.entity.operate.result.IOperateInfo;
import kd.tdc.cadm.opplugin.validator.Checks;

public class AppointTerminateCommonValidatorTest {

    /** A bill sent back to be resubmitted may be terminated; a finished appointment may not. */
    @Test
    public void resubmittedBillsMayBeTerminatedFinishedOnesNot() {
        Checks.reset();
        Object resubmitted = Checks.saved("cadm_nominatebill", "appointstatus", "0", "nominatestatus", "1");
        Object finished = Checks.saved("cadm_nominatebill", "appointstatus", "2", "nominatestatus", "2");

        List<IOperateInfo> errors = Checks.errors("terminate", "cadm_nominatebill", true, resubmitted, finished);
        // Exactly one message, tied by primary key to the finished bill, whose text says only
        // bills in appointment in progress or awaiting resubmission may be terminated.
        assertEquals(1, errors.size());
        assertEquals(finished, errors.get(0).getPkValue());
        assertEquals("只可终止【任免流程中】或【待重新提交】的单据", errors.get(0).getMessage());
    }
}
