/*
 * Builds in the store every row a nomination needs, drives the nomination form through save and
 * submit, then reads the bill back and lists the activity bills that point to it. The order is
 * fixed. User and org come first, since the request context takes the org id. The referenced
 * master data and the activity scheme come next. The form comes last, so its operations find all
 * of it.
 */
package kd.tdc.cadm.example;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Does the host's part of one nomination and no more: sets the current user, saves the rows the
 * other apps would hold (an org, a person with an employee and a post, a target position, an
 * activity scheme, the permission to add a bill), opens the nomination form, fills it, saves and
 * submits it, and prints what the store then holds.
 */
public final class NominationExample {

    private static final long USER_ID = 1001L;

    private NominationExample() {
    }

    public static void main(String[] args) {
        DynamicObject user = save("bos_user", "name", "Admin", "number", "admin");
        DynamicObject org = save("bos_org", "name", "Head Office", "number", "HQ");
        // The user is saved once to get a row, then its id is replaced by USER_ID and saved again,
        // so lookups of user 1001 find it.
        user.set("id", USER_ID);
        new HRBaseServiceHelper("bos_user").saveOne(user);
        // Makes this user and the Head Office org current for everything that follows.
        RequestContext.set(USER_ID, "Admin", org.getLong("id"));
        save("perm_userperm", "user", USER_ID, "entitynum", "cadm_nominatebill", "permitem", "1ZN70UDYU5=+");

        DynamicObject company = save("haos_adminorghr", "name", "ACME", "number", "ACME");
        DynamicObject clerk = position("Clerk", company);
        DynamicObject director = position("Director", company);
        DynamicObject person = save("hrpi_person", "name", "Alice", "number", "A001");
        DynamicObject employee = save("hrpi_employee", "person", person, "number", "A001");
        DynamicObject depEmp = save("hrpi_depemp", "person", person, "employee", employee, "name", "Alice", "number", "A001");
        // Gives the person a current primary assignment to the Clerk post, in the Clerk department
        // of ACME, before being nominated to Director.
        save("hrpi_empposorgrel", "person", person, "employee", employee, "depemp", depEmp, "company", company,
                "adminorg", clerk.get("adminorg"), "apositiontype", "1", "position", clerk, "isprimary", "1",
                "businessstatus", "1", "startdate", new Date(0L), "enddate", new Date(4102444800000L),
                "iscurrentversion", "1", "datastatus", "1");
        // The preset audit scheme that an audit bill falls back to when the rule engine matches none.
        DynamicObject auditScheme = save("cadm_auditscheme", "name", "Default audit", "boid", 1447677052990784512L, "iscurrentversion", "1");
        // The item row is added after the scheme's first save, so the scheme is saved again below
        // to store it.
        DynamicObject auditItem = auditScheme.getDynamicObjectCollection("audititementry").addNew();
        auditItem.set("audititems", save("cadm_audititem", "name", "Qualification", "number", "Q1"));
        auditItem.set("require", "1");
        new HRBaseServiceHelper("cadm_auditscheme").saveOne(auditScheme);
        // Links the nomination bill to the three activity forms whose bills are listed at the end.
        activityScheme("cadm_nominatebill", "cadm_appointaudit", "cadm_publicity", "cadm_appointrelease");

        FormView view = FormRunner.openForm("cadm_nominatebill");
        view.getModel().setValue("org", org);
        // depemp and aposition are set by id, org by the row itself.
        view.getModel().setValue("depemp", depEmp.getLong("id"));
        view.getModel().setValue("positiontype", "1");
        view.getModel().setValue("aposition", director.getLong("id"));
        view.getModel().setValue("appointdate", new Date());
        print("save", view.invokeOperation("save"));
        print("submit", view.invokeOperation("submit"));

        // Reloaded by primary key, so the printed values are what the store holds after submit
        // rather than the form's copy.
        DynamicObject bill = new HRBaseServiceHelper("cadm_nominatebill").loadSingle(view.getModel().getDataEntity().getPkValue());
        System.out.printf("nomination %s of %s to %s: billstatus=%s appointstatus=%s nominatestatus=%s%n",
                bill.getString("billno"), bill.getString("person.name"), bill.getString("aposition.name"),
                bill.getString("billstatus"), bill.getString("appointstatus"), bill.getString("nominatestatus"));
        for (String activity : new String[]{"cadm_appointaudit", "cadm_publicity", "cadm_appointrelease"}) {
            for (DynamicObject activityBill : new HRBaseServiceHelper(activity).query(null,
                    new QFilter[]{new QFilter("nominatebill", "=", bill.getPkValue())})) {
                System.out.printf("activity bill %s id=%s status=%s%n", activity, activityBill.getPkValue(),
                        activityBill.get(statusField(activity)));
            }
        }
    }

    /**
     * Each activity entity keeps its status in a differently named field; any entity not matched
     * falls back to releasestatus.
     */
    private static String statusField(String activity) {
        switch (activity) {
            case "cadm_appointaudit":
                return "appoauditstatus";
            case "cadm_publicity":
                return "pubstatus";
            default:
                return "releasestatus";
        }
    }

    private static void print(String operation, OperationResult result) {
        System.out.printf("%s: success=%s errors=%s%n", operation, result.isSuccess(), result.getAllErrorOrValidateInfo());
    }

    private static DynamicObject position(String name, DynamicObject company) {
        DynamicObject adminOrg = save("haos_adminorghr", "name", name + " Dept", "number", name + "-D", "company", company);
        DynamicObject type = save("hbpm_positiontype", "name", "Manager", "ismanagetype", "1");
        DynamicObject position = save("hbpm_positionhr", "name", name, "number", name, "adminorg", adminOrg,
                "positiontype", type, "iscurrentversion", "1", "datastatus", "1", "enable", "1");
        // The position is saved first to get an id, then boid is set to that id and updated.
        position.set("boid", position.getLong("id"));
        new HRBaseServiceHelper("hbpm_positionhr").updateOne(position);
        return position;
    }

    /**
     * One scheme for entity, with one row per activity form id; each row carries the activity, the
     * form's entity object and an sla of 3.
     */
    private static void activityScheme(String entity, String... activityFormIds) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_activityscheme");
        DynamicObject scheme = helper.generateEmptyDynamicObject();
        scheme.set("entitynumber", entity);
        DynamicObjectCollection entries = scheme.getDynamicObjectCollection("actschemeentry");
        for (String formId : activityFormIds) {
            DynamicObject row = entries.addNew();
            row.set("activity", save("hrcs_activity", "name", formId, "number", formId));
            DynamicObject info = row.getDynamicObjectCollection("actinfo").addNew();
            info.set("actbizobj", save("bos_entityobject", "number", formId, "name", formId));
            info.set("sla", 3);
        }
        helper.saveOne(scheme);
    }

    /**
     * Field/value arguments are read in pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException on the last name. Returns the saved row so callers can read
     * its id or pass it as a reference.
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
}
