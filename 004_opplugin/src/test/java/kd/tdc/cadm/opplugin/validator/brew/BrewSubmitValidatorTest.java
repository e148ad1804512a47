package kd.tdc.cadm.opplugin.validator.brew;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BrewSubmitValidatorTest {

    /**
     * A finished brew is not finished again; a candidate is incomplete without comment or conclusion,
     * or when agreed without a nomination handler (only then is the handler needed).
     */
    @Test
    public void finishedBrewsAndIncompleteCandidatesAreRefused() {
        InMemoryStore.clear();
        RequestContext.set(1001L, "Admin", 1L);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_brewbill");
        DynamicObject finished = helper.generateEmptyDynamicObject();
        finished.set("brewstatus", "30");
        DynamicObject brewing = helper.generateEmptyDynamicObject();
        brewing.set("brewstatus", "20");
        brewing.set("positiontype", "1");
        DynamicObject position = new HRBaseServiceHelper("hbpm_positionhr").generateEmptyDynamicObject();
        position.set("id", 13L);
        brewing.set("brewposition", position);
        String[][] candidates = {{null, "1"}, {"fit", "1"}, {"not yet", "0"}};
        for (String[] candidate : candidates) {
            DynamicObject row = brewing.getDynamicObjectCollection("entryentity").addNew();
            row.set("brewcomment", candidate[0]);
            row.set("brewconclusion", candidate[1]);
        }

        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : OperationServiceHelper.executeOperate("submit", "cadm_brewbill",
                new DynamicObject[] {finished, brewing}, null).getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        assertEquals("[只可完成酝酿状态等于酝酿中的单据。, 当前有2个候选人酝酿结果信息不完整，请先录入全部候选人的酝酿结果信息]",
            messages.toString());
    }
}
