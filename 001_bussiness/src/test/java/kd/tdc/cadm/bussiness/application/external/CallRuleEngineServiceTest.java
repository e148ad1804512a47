/*
 * Tests CallRuleEngineService against rows saved in InMemoryStore. A nomination bill with
 * applytype "1" is the input, and policies built by policy() carry rules conditioned on applytype.
 * The tests check which plan ids and handlers the service returns. setUp clears the store before
 * each test so that rows from one test cannot affect another.
 */
package kd.tdc.cadm.bussiness.application.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The rule engine's answers as the examination reads them: plans of a policy, handlers of a plan's rows. */
public class CallRuleEngineServiceTest {

    private final CallRuleEngineService service = new CallRuleEngineService();
    private DynamicObject bill;

    /**
     * Arguments alternate field name and value and must come in pairs, since the loop reads index
     * i+1 for every name.
     */
    private static DynamicObject save(String entity, Object... fieldValues) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
    }

    /** A policy of a scene; a rule row is {condition value, result value} on applytype, the default result last. */
    private static DynamicObject policy(String number, String scene, String resultKey, Object[][] rules, Object defaultValue) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("brm_policy_edit");
        DynamicObject policy = helper.generateEmptyDynamicObject();
        policy.set("number", number);
        policy.set("scene", scene);
        // Each rule becomes one ruleentry row conditioned on applytype, holding one resultentry
        // row that carries its value under resultKey. The default value goes in defaultentry
        // instead.
        for (Object[] rule : rules) {
            DynamicObject row = policy.getDynamicObjectCollection("ruleentry").addNew();
            row.set("condfield", "applytype");
            row.set("condvalue", rule[0]);
            DynamicObject result = row.getDynamicObjectCollection("resultentry").addNew();
            result.set("resultkey", resultKey);
            result.set("resultvalue", rule[1]);
        }
        DynamicObject result = policy.getDynamicObjectCollection("defaultentry").addNew();
        result.set("resultkey", resultKey);
        result.set("resultvalue", defaultValue);
        helper.saveOne(policy);
        return policy;
    }

    @Before
    public void setUp() {
        InMemoryStore.clear();
        DynamicObject org = save("bos_org", "name", "Head Office", "number", "HQ");
        // The bill is reloaded by primary key so the service reads the stored form. Its applytype
        // "1" is the value that EXP01's first rule tests for.
        bill = new HRBaseServiceHelper("cadm_nominatebill").loadSingle(save("cadm_nominatebill", "org", org, "applytype", "1").getPkValue());
    }

    /** A hit rule's plans (each of a multi-select) replace the default; results of other policies are dropped. */
    @Test
    public void planMatchTakesHitRulesOfTheAskedPolicyOnly() {
        DynamicObject[] plans = new DynamicObject[5];
        for (int i = 0; i < plans.length; i++) {
            plans[i] = save("cadm_examplan", "number", "P" + i);
        }
        DynamicObjectCollection both = new DynamicObjectCollection();
        both.add(plans[0]);
        both.add(plans[1]);
        // With applytype "1", only EXP01's "1" rule hits, so plans 0 and 1 of its multi-select are
        // expected in order. The "0" rule's plan 2, the default plan 3 and EXP02's plan 4 in the
        // same scene must all be absent.
        policy("EXP01", "cadm_examplanscene", "plan_code", new Object[][] {{"1", both}, {"0", plans[2]}}, plans[3]);
        policy("EXP02", "cadm_examplanscene", "plan_code", new Object[0][], plans[4]);

        assertEquals(Arrays.asList(plans[0].getLong("id"), plans[1].getLong("id")),
            service.matchPlan("cadm_examplanscene", "EXP01", bill));
        // An unknown policy number in a known scene is expected to give an empty list, not null.
        assertEquals(Collections.emptyList(), service.matchPlan("cadm_examplanscene", "EXP09", bill));
    }

    /** Rows by person take their members (none: no entry); rows by rule take the handler of their own scene and policy. */
    @Test
    public void coopHandlersByMembersOrByTheRowsRule() {
        DynamicObject member = save("bos_user", "name", "Member");
        DynamicObject judged = save("bos_user", "name", "Judged");
        DynamicObject scene = save("brm_scene", "number", "cadm_handlerscene");
        // H01 has no rules, so the handler found for the rule row can only be its default result,
        // the user "Judged".
        DynamicObject policy = policy("H01", "cadm_handlerscene", "cadm_handler", new Object[0][], judged);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("cadm_examplan");
        DynamicObject plan = helper.generateEmptyDynamicObject();
        DynamicObjectCollection rows = plan.getDynamicObjectCollection("examplanentry");
        DynamicObject byPerson = rows.addNew();
        // addmode "20" rows name their handlers as groupmember entries; addmode "10" rows take
        // theirs from their own handlerscene and handlerpolicy.
        byPerson.set("addmode", "20");
        byPerson.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", member);
        // A by-person row with no members, expected to get no key in the result.
        rows.addNew().set("addmode", "20");
        DynamicObject byRule = rows.addNew();
        byRule.set("addmode", "10");
        byRule.set("handlerscene", scene);
        byRule.set("handlerpolicy", policy);
        helper.saveOne(plan);

        // The map is keyed by the entry row id as a string. A by-person row maps to its member
        // collection, and a by-rule row maps to one DynamicObject, which is why the two lookups
        // below cast differently.
        Map<String, Object> handlers = service.matchCoopHandler(helper.loadSingle(plan.getPkValue()), bill);
        assertEquals(2, handlers.size());
        DynamicObjectCollection members = (DynamicObjectCollection) handlers.get(byPerson.getString("id"));
        assertEquals(1, members.size());
        assertEquals(member.getLong("id"), members.get(0).getLong("id"));
        assertEquals(judged.getLong("id"), ((DynamicObject) handlers.get(byRule.getString("id"))).getLong("id"));
        // Two keys for three rows: the memberless row (index 1) is the one left out.
        assertFalse(handlers.containsKey(rows.get(1).getString("id")));
    }
}
