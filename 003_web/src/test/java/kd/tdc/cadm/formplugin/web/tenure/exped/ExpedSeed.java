package kd.tdc.cadm.formplugin.web.tenure.exped;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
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
        s.member = Fixtures.save("bos_user", "id", MEMBER_ID, "name", "Member", "number", "m1");
        s.tenure = Fixtures.tenure("Li", "10", "expedstatus", "10", "realstartdate", new Date(0L));
        s.item = item("Conduct");
        s.plan = Fixtures.examPlan("cadm_expedplan", "EXPED01", "20", "Pass", 5, s.member, s.item, item("Ability"));
        return s;
    }

    /** An exam item of its own item group (named). */
    private static DynamicObject item(String groupName) {
        DynamicObject group = Fixtures.versioned("cadm_examitemgroup", Fixtures.save("cadm_examitemgroup", "name", groupName));
        return Fixtures.versioned("cadm_examitem", Fixtures.save("cadm_examitem", "name", groupName + " item",
                "group", group, "iscurrentversion", "1", "enable", "1"));
    }
}
