package kd.tdc.cadm.formplugin.web.examine;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.examine.service.ExamineBillDomainService;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/**
 * An examine bill as a nomination's submit leaves it (created and triggered through
 * ExamineBillDomainService), with the exam plan its activity's scheme params match through the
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
        ExamineSeed s = new ExamineSeed();
        s.org = Fixtures.reset();
        DynamicObject member = Fixtures.save("bos_user", "name", "Member", "number", "m1");
        member.set("id", MEMBER_ID);
        new HRBaseServiceHelper("bos_user").saveOne(member);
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

        s.nominate = Fixtures.save("cadm_nominatebill", "billno", "RM-001", "person", depEmp.get("person"),
                "employee", depEmp.get("employee"), "depemp", depEmp, "org", s.org, "createtime", new Date(),
                "creator", Fixtures.load("bos_user", Fixtures.USER_ID), "billstatus", "B", "appointstatus", "1",
                "applykind", "1", "applytype", "0", "actvplanhis", scheme);
        // exam item, result plan and exam plan (history-model base data, each its own version)
        s.group = versioned("cadm_examitemgroup", "name", "Morals", "number", "G1");
        s.item = versioned("cadm_examitem", "name", "Integrity", "number", "I1", "group", s.group,
                "iscurrentversion", "1", "status", "C", "enable", "1");
        DynamicObject resultPlan = versioned("cadm_examresultplan", "name", "Results");
        resultPlan.getDynamicObjectCollection("entryentity").addNew().set("result", "Good");
        new HRBaseServiceHelper("cadm_examresultplan").saveOne(resultPlan);

        HRBaseServiceHelper planHelper = new HRBaseServiceHelper("cadm_examplan");
        s.plan = planHelper.generateEmptyDynamicObject();
        s.plan.set("name", "Appoint exam");
        s.plan.set("number", "EP1");
        s.plan.set("examtype", "10");
        s.plan.set("enable", "1");
        s.plan.set("iscurrentversion", "1");
        s.plan.set("createorg", s.org);
        s.plan.set("examresultplan", resultPlan);
        DynamicObject entry = s.plan.getDynamicObjectCollection("examplanentry").addNew();
        entry.set("seq", 1);
        entry.set("itemgroup", s.group);
        entry.set("planexamway", "1");
        entry.set("addmode", "20");
        entry.set("examsla", new BigDecimal("3"));
        entry.getDynamicObjectCollection("planexamitem").addNew().set("fbasedataid", s.item);
        entry.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", member);
        DynamicObject remark = entry.getDynamicObjectCollection("itemremarkentry").addNew();
        remark.set("examitem", s.item);
        remark.set("itemremark", "Five stars: excellent");
        planHelper.saveOne(s.plan);

        // the rule engine policy EXP01 of the scene answers with this plan by default
        HRBaseServiceHelper policyHelper = new HRBaseServiceHelper("brm_policy_edit");
        DynamicObject brm = policyHelper.generateEmptyDynamicObject();
        brm.set("number", "EXP01");
        brm.set("scene", "cadm_examplanscene");
        DynamicObject result = brm.getDynamicObjectCollection("defaultentry").addNew();
        result.set("resultkey", "plan_code");
        result.set("resultvalue", s.plan);
        policyHelper.saveOne(brm);

        ExamineBillDomainService domain = ServiceFactory.getService(ExamineBillDomainService.class);
        domain.initAfterSubmitNominateBill(Fixtures.load("cadm_nominatebill", s.nominate.getPkValue()), s.activityId,
                Collections.singletonList(Fixtures.USER_ID), 24);
        s.taskId = Fixtures.save("hrcs_activityins", "taskstatus", "pending").getLong("id");
        DynamicObject examine = domain.triggerBill(s.nominate.getLong("id"), s.activityId, s.taskId,
                Collections.singletonList(Fixtures.USER_ID));
        s.examineId = examine.getLong("id");
        return s;
    }

    private static DynamicObject versioned(String entity, Object... fieldValues) {
        DynamicObject row = Fixtures.save(entity, fieldValues);
        row.set("sourcevid", row.getLong("id"));
        row.set("boid", row.getLong("id"));
        new HRBaseServiceHelper(entity).saveOne(row);
        return row;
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

    static List<DynamicObject> rows(String entity, Object... fieldValues) {
        QFilter[] filters = new QFilter[fieldValues.length / 2];
        for (int i = 0; i < fieldValues.length; i += 2) {
            filters[i / 2] = new QFilter((String) fieldValues[i], "=", fieldValues[i + 1]);
        }
        return InMemoryStore.query(entity, filters, "id");
    }

    /** Template numbers and receivers of the messages sent, in order. */
    static List<String> messages() {
        List<String> sent = new ArrayList<>();
        for (DynamicObject message : rows("wf_msg_message")) {
            sent.add(message.getString("templatenumber") + message.getString("userids"));
        }
        return sent;
    }
}
