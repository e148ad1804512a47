/*
 * Saves an examine plan whose rows lack the members their add mode needs, then checks the
 * row-numbered messages and that nothing was stored.
 */
package kd.tdc.cadm.opplugin.validator.examine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.opplugin.validator.Checks;

public class ExamPlanCommonValidatorTest {

    /** Every plan row missing its members is named: by rule it needs a handler policy, by person its members. */
    @Test
    public void eachRowNeedsTheMembersOfItsMode() {
        Checks.reset();
        DynamicObject plan = Checks.row("cadm_examplan");
        DynamicObjectCollection rows = plan.getDynamicObjectCollection("examplanentry");
        rows.addNew().set("addmode", "10");
        rows.addNew().set("addmode", "20");
        DynamicObject byRule = rows.addNew();
        byRule.set("addmode", "10");
        // Only this third row meets its mode's need, so it yields no message.
        byRule.set("handlerpolicy", Checks.row("brm_policy_edit"));

        assertEquals("[第1行考察组成员（按规则）不得为空。, 第2行考察组成员（按人员）不得为空。]",
            Checks.messages("save", "cadm_examplan", false, plan));
        // A save refused by validation leaves no cadm_examplan row in the store.
        assertEquals(0, InMemoryStore.query("cadm_examplan", null, null).size());
    }
}
