package kd.tdc.cadm.formplugin.web.testsupport;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Seeds the master data the jobs read (users, orgs, people and their posts, positions, activity
 * schemes, permissions) through the host's own data helpers, as the other apps would have left it.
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
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        helper.saveOne(row);
        return row;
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
        return save("cadm_nominatebill", "billno", "RM-" + personName, "person", depEmp.get("person"),
                "employee", depEmp.get("employee"), "depemp", depEmp, "org", load("bos_org", RequestContext.get().getOrgId()),
                "aposition", position, "positiontype", "1", "applykind", "1", "applytype", "0", "billstatus", "B",
                "appointstatus", "1", "nominatestatus", "2", "creator", load("bos_user", USER_ID), "createtime", new Date());
    }

    /**
     * The activity bill of a form (cadm_appointrelease, cadm_appointissue, ...) for a nomination, created by
     * its domain service as the nomination's submit does and triggered as the workflow does: handled by
     * {@link #USER_ID}, on a pending workflow task (hrcs_activityins, the bill's instanceid).
     */
    public static DynamicObject activityBill(String formId, DynamicObject nomination) {
        DynamicObject activity = save("hrcs_activity", "name", formId, "number", formId);
        DynamicObject task = save("hrcs_activityins", "bizbillid", nomination.getString("id"), "activity", activity,
                "bindbizkey", formId, "taskstatus", "pending");
        kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService service =
                (kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService) kd.tdc.cadm.bussiness.ServiceFactory.getService(formId);
        java.util.List<Long> handlers = java.util.Collections.singletonList(USER_ID);
        service.initAfterSubmitNominateBill(load("cadm_nominatebill", nomination.getPkValue()), activity.getLong("id"), handlers, 24);
        return service.triggerBill(nomination.getLong("id"), activity.getLong("id"), task.getLong("id"), handlers);
    }
}
