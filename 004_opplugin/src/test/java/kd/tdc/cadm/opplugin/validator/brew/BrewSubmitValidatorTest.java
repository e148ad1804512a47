package kd.tdc.cadm.opplugin.validator.brew;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tdc.cadm.opplugin.validator.Checks;

public class BrewSubmitValidatorTest {

    /**
     * A finished brew is not finished again; a candidate is incomplete without comment or conclusion,
     * or when agreed without a nomination handler (only then is the handler needed).
     */
    @Test
    public void finishedBrewsAndIncompleteCandidatesAreRefused() {
        Checks.reset();
        DynamicObject finished = Checks.row("cadm_brewbill", "brewstatus", "30");
        DynamicObject brewing = Checks.row("cadm_brewbill", "brewstatus", "20", "positiontype", "1",
            "brewposition", Checks.row("hbpm_positionhr", "id", 13L));
        String[][] candidates = {{null, "1"}, {"fit", "1"}, {"not yet", "0"}};
        for (String[] candidate : candidates) {
            DynamicObject row = brewing.getDynamicObjectCollection("entryentity").addNew();
            row.set("brewcomment", candidate[0]);
            row.set("brewconclusion", candidate[1]);
        }

        assertEquals("[只可完成酝酿状态等于酝酿中的单据。, 当前有2个候选人酝酿结果信息不完整，请先录入全部候选人的酝酿结果信息]",
            Checks.messages("submit", "cadm_brewbill", false, finished, brewing));
    }
}
