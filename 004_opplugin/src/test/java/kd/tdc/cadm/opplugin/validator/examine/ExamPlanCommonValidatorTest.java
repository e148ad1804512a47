package kd.tdc.cadm.opplugin.validator.examine;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ExamPlanCommonValidatorTest {

    /** Every plan row missing its members is named: by rule it needs a handler policy, by person its members. */
    @Test
    public void eachRowNeedsTheMembersOfItsMode() {
        InMemoryStore.clear();
        RequestContext.set(1001L, "Admin", 1L);
        DynamicObject plan = new HRBaseServiceHelper("cadm_examplan").generateEmptyDynamicObject();
        DynamicObjectCollection rows = plan.getDynamicObjectCollection("examplanentry");
        rows.addNew().set("addmode", "10");
        rows.addNew().set("addmode", "20");
        DynamicObject byRule = rows.addNew();
        byRule.set("addmode", "10");
        byRule.set("handlerpolicy", new HRBaseServiceHelper("brm_policy_edit").generateEmptyDynamicObject());

        List<String> messages = new ArrayList<>();
        for (IOperateInfo info : OperationServiceHelper.executeOperate("save", "cadm_examplan",
                new DynamicObject[] {plan}, null).getAllErrorOrValidateInfo()) {
            messages.add(info.getMessage());
        }
        assertEquals("[第1行考察组成员（按规则）不得为空。, 第2行考察组成员（按人员）不得为空。]", messages.toString());
        assertEquals(0, InMemoryStore.query("cadm_examplan", null, null).size());
    }
}
