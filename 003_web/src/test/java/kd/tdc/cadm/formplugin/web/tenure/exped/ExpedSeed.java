package kd.tdc.cadm.formplugin.web.tenure.exped;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/**
 * A probation tenure of one cadre, and a probation examination plan (exam type 20) of the current
 * org that the rule engine's scene cadm_expedplan answers with by default: two item groups (Conduct, Ability) of one exam item each, their member added by person (addmode 20).
 */
final class ExpedSeed {
    static final long MEMBER_ID = 2002L;

    DynamicObject org;
    DynamicObject member;
    DynamicObject tenure;
    DynamicObject plan;
    DynamicObject item;

    static ExpedSeed create() {
        ExpedSeed s = new ExpedSeed();
        s.org = Fixtures.reset();
        s.member = Fixtures.save("bos_user", "name", "Member", "number", "m1");
        s.member.set("id", MEMBER_ID);
        new HRBaseServiceHelper("bos_user").saveOne(s.member);
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Group Co", "number", "C1");
        DynamicObject position = Fixtures.position("Director", company);
        DynamicObject depEmp = Fixtures.employee("Li", company, position);
        s.tenure = Fixtures.save("cadm_tenure", "employee", depEmp.get("employee"), "person", depEmp.get("person"),
                "depemp", depEmp, "company", company, "adminorg", position.get("adminorg"), "position", position,
                "tenurestatus", "10", "expedstatus", "10", "realstartdate", new Date(0L), "createtime", new Date(0L));

        HRBaseServiceHelper resultHelper = new HRBaseServiceHelper("cadm_examresultplan");
        DynamicObject resultPlan = resultHelper.generateEmptyDynamicObject();
        resultPlan.set("name", "Results");
        resultPlan.getDynamicObjectCollection("entryentity").addNew().set("result", "Pass");
        resultHelper.saveOne(resultPlan);
        sourced("cadm_examresultplan", resultPlan);

        HRBaseServiceHelper planHelper = new HRBaseServiceHelper("cadm_examplan");
        s.plan = planHelper.generateEmptyDynamicObject();
        s.plan.set("name", "Probation exam");
        s.plan.set("number", "PP1");
        s.plan.set("examtype", "20");
        s.plan.set("enable", "1");
        s.plan.set("iscurrentversion", "1");
        s.plan.set("createorg", s.org);
        s.plan.set("examresultplan", resultPlan);
        s.item = planRow(s.plan, 1, "Conduct", s.member);
        planRow(s.plan, 2, "Ability", s.member);
        planHelper.saveOne(s.plan);

        HRBaseServiceHelper policyHelper = new HRBaseServiceHelper("brm_policy_edit");
        DynamicObject policy = policyHelper.generateEmptyDynamicObject();
        policy.set("number", "EXPED01");
        policy.set("scene", "cadm_expedplan");
        DynamicObject result = policy.getDynamicObjectCollection("defaultentry").addNew();
        result.set("resultkey", "plan_code");
        result.set("resultvalue", s.plan);
        policyHelper.saveOne(policy);
        return s;
    }

    /** A plan row of its own item group (named) with one exam item, members added by person. */
    private static DynamicObject planRow(DynamicObject plan, int seq, String groupName, DynamicObject member) {
        DynamicObject group = sourced("cadm_examitemgroup", Fixtures.save("cadm_examitemgroup", "name", groupName));
        DynamicObject item = sourced("cadm_examitem", Fixtures.save("cadm_examitem", "name", groupName + " item",
                "group", group, "iscurrentversion", "1", "enable", "1"));
        DynamicObject entry = plan.getDynamicObjectCollection("examplanentry").addNew();
        entry.set("seq", seq);
        entry.set("itemgroup", group);
        entry.set("planexamway", "1");
        entry.set("addmode", "20");
        entry.set("examsla", new BigDecimal("5"));
        entry.getDynamicObjectCollection("planexamitem").addNew().set("fbasedataid", item);
        entry.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", member);
        return item;
    }

    /** A versioned base data row whose sourcevid (and boid) is its own id. */
    private static DynamicObject sourced(String entity, DynamicObject row) {
        row.set("sourcevid", row.getLong("id"));
        row.set("boid", row.getLong("id"));
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
    }
}
