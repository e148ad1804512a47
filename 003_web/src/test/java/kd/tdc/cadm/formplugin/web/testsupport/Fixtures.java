package kd.tdc.cadm.formplugin.web.testsupport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.control.Label;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;

/**
 * Seeds the master data the jobs read (users, orgs, people and their posts, positions, activity
 * schemes, permissions) through the host's own data helpers, as the other apps would have left it;
 * and reads back what the jobs left (rows, messages sent, operation errors, labels).
 */
public final class Fixtures {

    public static final long USER_ID = 1001L;

    public static final Date FAR_FUTURE = new Date(4102444800000L);

    private Fixtures() {
    }

    /** An empty store, the current user {@link #USER_ID} in a root org; returns the org. */
    public static DynamicObject reset() {
        InMemoryStore.clear();
        DynamicObject user = save("bos_user", "name", "Admin", "number", "admin");
        user.set("id", USER_ID);
        InMemoryStore.save("bos_user", user);
        DynamicObject org = save("bos_org", "name", "Head Office", "number", "HQ");
        RequestContext.set(USER_ID, "Admin", org.getLong("id"));
        return org;
    }

    /** Saves one row of an entity with the given field/value pairs; returns it with its id. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject row = row(entity, fieldValues);
        InMemoryStore.save(entity, row);
        return row;
    }

    /** A new row of an entity with the given field/value pairs, not saved. */
    public static DynamicObject row(String entity, Object... fieldValues) {
        return set(new HRBaseServiceHelper(entity).generateEmptyDynamicObject(), fieldValues);
    }

    /** Sets these fields on the stored row with this id and saves it; returns the row. */
    public static DynamicObject update(String entity, Object pk, Object... fieldValues) {
        return store(load(entity, pk), entity, fieldValues);
    }

    public static DynamicObject load(String entity, Object pk) {
        return new HRBaseServiceHelper(entity).loadSingle(pk);
    }

    /** A management position (hbpm_positionhr, its own boid) in an admin org of the given company. */
    public static DynamicObject position(String name, DynamicObject company) {
        DynamicObject adminOrg = save("haos_adminorghr", "name", name + " Dept", "number", name + "-D", "company", company,
                "boid", 0L, "iscurrentversion", "1");
        DynamicObject positionType = save("hbpm_positiontype", "name", "Manager", "ismanagetype", "1");
        DynamicObject position = save("hbpm_positionhr", "name", name, "number", name, "adminorg", adminOrg,
                "positiontype", positionType, "iscurrentversion", "1", "datastatus", "1", "enable", "1");
        position.set("boid", position.getLong("id"));
        new HRBaseServiceHelper("hbpm_positionhr").updateOne(position);
        return position;
    }

    /**
     * A person with an employee, a company and department employment (hrpi_depemp) and a current
     * primary post (hrpi_empposorgrel) on the given position; returns the depemp row.
     */
    public static DynamicObject employee(String name, DynamicObject company, DynamicObject position) {
        DynamicObject gender = save("hbss_sex", "name", "Male", "number", "1");
        DynamicObject person = save("hrpi_person", "name", name, "number", name.toUpperCase(), "gender", gender);
        DynamicObject employee = save("hrpi_employee", "person", person, "number", name.toUpperCase());
        DynamicObject cmpEmp = save("hrpi_cmpemp", "person", person, "employee", employee, "company", company);
        DynamicObject depEmp = save("hrpi_depemp", "person", person, "employee", employee, "cmpemp", cmpEmp,
                "name", name, "number", name.toUpperCase());
        save("hrpi_empposorgrel", "person", person, "employee", employee, "depemp", depEmp, "cmpemp", cmpEmp,
                "company", company, "adminorg", position.get("adminorg"), "apositiontype", "1", "position", position,
                "isprimary", "1", "businessstatus", "1", "startdate", new Date(0L), "enddate", FAR_FUTURE,
                "iscurrentversion", "1", "datastatus", "1");
        return depEmp;
    }

    /** An activity scheme bound to a bill entity with one activity per activity form id, in order. */
    public static DynamicObject activityScheme(String entity, String... activityFormIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_activityscheme");
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("entitynumber", entity);
        scheme.set("name", entity + " scheme");
        DynamicObjectCollection entries = scheme.getDynamicObjectCollection("actschemeentry");
        for (String formId : activityFormIds) {
            DynamicObject activity = save("hrcs_activity", "name", formId, "number", formId);
            DynamicObject row = entries.addNew();
            row.set("activity", activity);
            DynamicObject info = row.getDynamicObjectCollection("actinfo").addNew();
            info.set("actbizobj", save("bos_entityobject", "number", formId, "name", formId));
            info.set("sla", 3);
        }
        helper.saveOne(scheme);
        return scheme;
    }

    /** Lets a user hold a permission item on an entity in every org. */
    public static void grant(long userId, String entity, String permItem) {
        save("perm_userperm", "user", userId, "entitynum", entity, "permitem", permItem);
    }

    /** A nomination of a new person (positioned as Director) as its submit leaves it: appointment under way. */
    public static DynamicObject submittedNomination(String personName) {
        DynamicObject company = save("haos_adminorghr", "name", personName + " Co", "number", personName + "-CO");
        DynamicObject position = position("Director " + personName, company);
        DynamicObject depEmp = employee(personName, company, position);
        return nomination(depEmp, "billno", "RM-" + personName, "aposition", position, "positiontype", "1",
                "nominatestatus", "2");
    }

    /** A nomination of the depemp's person in the current org as its submit leaves it, with these further fields. */
    public static DynamicObject nomination(DynamicObject depEmp, Object... fieldValues) {
        return save("cadm_nominatebill", with(fieldValues, "person", depEmp.get("person"), "employee", depEmp.get("employee"),
                "depemp", depEmp, "org", load("bos_org", RequestContext.get().getOrgId()), "applykind", "1", "applytype", "0",
                "billstatus", "B", "appointstatus", "1", "creator", load("bos_user", USER_ID), "createtime", new Date()));
    }

    /**
     * The activity bill of a form (cadm_appointrelease, cadm_appointissue, ...) for a nomination, created by
     * its domain service as the nomination's submit does and triggered as the workflow does: handled by
     * {@link #USER_ID}, on a pending workflow task (hrcs_activityins, the bill's instanceid).
     */
    public static DynamicObject activityBill(String formId, DynamicObject nomination) {
        return activityBill(formId, nomination, save("hrcs_activity", "name", formId, "number", formId));
    }

    /** {@link #activityBill(String, DynamicObject)} for an activity of the nomination's scheme. */
    public static DynamicObject activityBill(String formId, DynamicObject nomination, DynamicObject activity) {
        DynamicObject task = pendingTask(nomination.getPkValue(), activity, formId);
        IActivityBillCommonService service = (IActivityBillCommonService) ServiceFactory.getService(formId);
        List<Long> handlers = Collections.singletonList(USER_ID);
        service.initAfterSubmitNominateBill(load("cadm_nominatebill", nomination.getPkValue()), activity.getLong("id"), handlers, 24);
        return service.triggerBill(nomination.getLong("id"), activity.getLong("id"), task.getLong("id"), handlers);
    }

    /**
     * An activity bill of a nomination, {@link #USER_ID} its handler, with these fields (its status among them);
     * saved as it is, not through the activity's domain service.
     */
    public static DynamicObject handledBill(String formId, DynamicObject nomination, Object... fieldValues) {
        DynamicObject bill = row(formId);
        bill.getDynamicObjectCollection("handler").addNew().set("fbasedataid", load("bos_user", USER_ID));
        return store(bill, formId, with(fieldValues, "nominatebill", nomination, "person", nomination.get("person"),
                "createtime", new Date()));
    }

    /** A pending workflow task (hrcs_activityins) of a nomination at an activity bound to a form. */
    public static DynamicObject pendingTask(Object nominationId, DynamicObject activity, String formId) {
        return save("hrcs_activityins", "bizbillid", String.valueOf(nominationId), "activity", activity,
                "bindbizkey", formId, "taskstatus", "pending");
    }

    /** The workflow task (hrcs_activityins) of an activity bill. */
    public static DynamicObject task(DynamicObject activityBill) {
        return load("hrcs_activityins", activityBill.getLong("instanceid"));
    }

    /** History-model base data: its boid and sourcevid are its own id. */
    public static DynamicObject versioned(String entity, DynamicObject row) {
        row.set("boid", row.getLong("id"));
        row.set("sourcevid", row.getLong("id"));
        InMemoryStore.save(entity, row);
        return row;
    }

    /** A tenure of a new person on a Director post of company Co, in the given status, with these further fields. */
    public static DynamicObject tenure(String person, String status, Object... fieldValues) {
        DynamicObject company = save("haos_adminorghr", "name", "Co", "number", "CO");
        DynamicObject position = position("Director", company);
        DynamicObject depEmp = employee(person, company, position);
        return save("cadm_tenure", with(fieldValues, "employee", depEmp.get("employee"), "person", depEmp.get("person"),
                "depemp", depEmp, "cmpemp", depEmp.get("cmpemp"), "company", company, "adminorg", position.get("adminorg"),
                "position", position, "apositiontype", "1", "tenurestatus", status, "realstartdate", new Date(86400000L),
                "planstartdate", new Date(0L), "createtime", new Date(0L)));
    }

    /**
     * An enabled exam plan of the current org (exam type 10 appointment, 20 probation) with a result plan of one
     * result, one plan row per exam item (the item's group, members added by person: addmode 20); the rule
     * engine's policy of the scene answers with the plan by default.
     */
    public static DynamicObject examPlan(String scene, String policy, String examType, String result, int sla,
                                         DynamicObject member, DynamicObject... items) {
        DynamicObject resultPlan = versioned("cadm_examresultplan", save("cadm_examresultplan", "name", "Results"));
        resultPlan.getDynamicObjectCollection("entryentity").addNew().set("result", result);
        InMemoryStore.save("cadm_examresultplan", resultPlan);
        DynamicObject plan = row("cadm_examplan");
        for (int i = 0; i < items.length; i++) {
            DynamicObject row = plan.getDynamicObjectCollection("examplanentry").addNew();
            row.set("seq", i + 1);
            row.set("itemgroup", items[i].get("group"));
            row.set("planexamway", "1");
            row.set("addmode", "20");
            row.set("examsla", new BigDecimal(sla));
            row.getDynamicObjectCollection("planexamitem").addNew().set("fbasedataid", items[i]);
            row.getDynamicObjectCollection("groupmember").addNew().set("fbasedataid", member);
        }
        store(plan, "cadm_examplan", "name", policy, "number", policy, "examtype", examType, "enable", "1",
                "iscurrentversion", "1", "createorg", load("bos_org", RequestContext.get().getOrgId()), "examresultplan", resultPlan);
        return planPolicy(scene, policy, plan);
    }

    /** The rule engine's policy of the scene answers with the plan by default; returns the plan. */
    public static DynamicObject planPolicy(String scene, String policy, DynamicObject plan) {
        DynamicObject brm = row("brm_policy_edit");
        DynamicObject answer = brm.getDynamicObjectCollection("defaultentry").addNew();
        answer.set("resultkey", "plan_code");
        answer.set("resultvalue", plan);
        store(brm, "brm_policy_edit", "number", policy, "scene", scene);
        return plan;
    }

    /** A print template (bos_print_meta) named Notice. */
    public static DynamicObject template(String number) {
        return save("bos_print_meta", "number", number, "name", "Notice", "enable", "1");
    }

    /** Opens a form from the link of a message: its pk in the custom parameter formPkId. */
    public static FormView openLink(String formId, Object pk) {
        return FormRunner.openForm(formId, null, null, Collections.singletonMap("formPkId", String.valueOf(pk)));
    }

    /** The stored rows of an entity whose fields equal these values, by id. */
    public static List<DynamicObject> rows(String entity, Object... fieldValues) {
        QFilter[] filters = new QFilter[fieldValues.length / 2];
        for (int i = 0; i < fieldValues.length; i += 2) {
            filters[i / 2] = new QFilter((String) fieldValues[i], "=", fieldValues[i + 1]);
        }
        return InMemoryStore.query(entity, filters, "id");
    }

    /** Template numbers and receivers of the messages sent (wf_msg_message), in order. */
    public static List<String> messages() {
        List<String> sent = new ArrayList<>();
        for (DynamicObject message : rows("wf_msg_message")) {
            sent.add(message.getString("templatenumber") + message.getString("userids"));
        }
        return sent;
    }

    /** The error and validation messages of an operation, as a list. */
    public static String errors(OperationResult result) {
        List<String> texts = new ArrayList<>();
        for (IOperateInfo info : result.getAllErrorOrValidateInfo()) {
            texts.add(info.getMessage());
        }
        return texts.toString();
    }

    /** The text of a label on a form. */
    public static String label(FormView view, String key) {
        return ((Label) view.getControl(key)).getText();
    }

    private static DynamicObject store(DynamicObject row, String entity, Object... fieldValues) {
        InMemoryStore.save(entity, set(row, fieldValues));
        return row;
    }

    private static DynamicObject set(DynamicObject row, Object... fieldValues) {
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /** The given field/value pairs after these, so that the given ones win. */
    private static Object[] with(Object[] given, Object... fieldValues) {
        List<Object> all = new ArrayList<>(Arrays.asList(fieldValues));
        all.addAll(Arrays.asList(given));
        return all.toArray();
    }
}
