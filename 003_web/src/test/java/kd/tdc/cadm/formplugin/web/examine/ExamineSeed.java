package kd.tdc.cadm.formplugin.web.examine;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/**
 * An examine bill as a nomination's submit leaves it (created and triggered through its domain
 * service), with the exam plan its activity's scheme params match through the
 * rule engine: one item group with one exam item, members added by person (addmode 20).
 */
final class ExamineSeed {
    static final long MEMBER_ID = 2002L;

    DynamicObject org;
    DynamicObject nominate;
    DynamicObject plan;
    DynamicObject group;
    DynamicObject item;
    long activityId;
    long examineId;
    long taskId;

    static ExamineSeed create() {
        ExamineSeed s = withoutPlan();
        s.plan = Fixtures.examPlan("cadm_examplanscene", "EXP01", "10", "Good", 3, Fixtures.load("bos_user", MEMBER_ID), s.item);
        DynamicObject remark = s.plan.getDynamicObjectCollection("examplanentry").get(0)
                .getDynamicObjectCollection("itemremarkentry").addNew();
        remark.set("examitem", s.item);
        remark.set("itemremark", "Five stars: excellent");
        new HRBaseServiceHelper("cadm_examplan").saveOne(s.plan);
        return s;
    }

    /** All but the plan, which the test makes (the rule engine policy EXP01 of the scene is to answer with it). */
    static ExamineSeed withoutPlan() {
        ExamineSeed s = new ExamineSeed();
        s.org = Fixtures.reset();
        Fixtures.save("bos_user", "id", MEMBER_ID, "name", "Member", "number", "m1");
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Group Co", "number", "C1");
        DynamicObject depEmp = Fixtures.employee("Zhang", company, Fixtures.position("Director", company));
        // the activity scheme of the nomination, its examine activity bound to scene and policy
        DynamicObject scheme = Fixtures.activityScheme("cadm_nominatebill", "cadm_examinebill");
        scheme = Fixtures.load("hrcs_activityscheme", scheme.getPkValue());
        DynamicObject actRow = scheme.getDynamicObjectCollection("actschemeentry").get(0);
        s.activityId = actRow.getLong("activity.id");
        DynamicObjectCollection params = actRow.getDynamicObjectCollection("paramentry");
        DynamicObject scene = params.addNew();
        scene.set("paramnumber", "scene");
        scene.set("paramvalue", "cadm_examplanscene");
        DynamicObject policy = params.addNew();
        policy.set("paramnumber", "policy");
        policy.set("paramvalue", "EXP01");
        new HRBaseServiceHelper("hrcs_activityscheme").saveOne(scheme);
        s.nominate = Fixtures.nomination(depEmp, "billno", "RM-001", "actvplanhis", scheme);

        // exam item
        s.group = Fixtures.versioned("cadm_examitemgroup", Fixtures.save("cadm_examitemgroup", "name", "Morals", "number", "G1"));
        s.item = Fixtures.versioned("cadm_examitem", Fixtures.save("cadm_examitem", "name", "Integrity", "number", "I1",
                "group", s.group, "iscurrentversion", "1", "status", "C", "enable", "1"));

        DynamicObject examine = Fixtures.activityBill("cadm_examinebill", s.nominate, Fixtures.load("hrcs_activity", s.activityId));
        s.examineId = examine.getLong("id");
        s.taskId = examine.getLong("instanceid");
        return s;
    }

    /** The user starts the examination on the opener (bill or list) and picks the plan with these interviewees. */
    void arrange(FormView opener, Map<String, List<Long>> interviewees) {
        opener.invokeOperation("donothing_startexam");
        FormView dialog = opener.getChildView("cadm_startexam");
        Map<String, Object> chosen = new HashMap<>();
        chosen.put("examplan", plan.getLong("id"));
        chosen.put("interviewee", interviewees);
        dialog.returnDataToParent(chosen);
        dialog.close();
    }

    /** The bill screen with the examination arranged without interviewees, its co-operation task started when asked. */
    FormView arranged(boolean startCoop) {
        FormView view = FormRunner.openForm("cadm_examinebill", examineId);
        arrange(view, Collections.emptyMap());
        if (startCoop) {
            view.invokeOperation("donothing_start_coop");
        }
        return view;
    }

    /** The latest co-operation task of the examination. */
    static DynamicObject latestCoop() {
        List<DynamicObject> coops = Fixtures.rows("cadm_examinecooperate", "islatest", true);
        return coops.get(coops.size() - 1);
    }
}
