package kd.tdc.cadm.formplugin.web.nominate;

import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/**
 * The rows a nomination starts from: a company with a clerk and a director position (history-model
 * base data: boid and sourcevid are their own ids), Alice holding the clerk post, an activity
 * scheme with an audit and a publicity step, and the current user's right to add nominations.
 */
public final class NominateSeed {

    public final DynamicObject org;
    public final DynamicObject company;
    public final DynamicObject clerk;
    public final DynamicObject director;
    public final DynamicObject depEmp;
    public final DynamicObject appointType;

    public NominateSeed() {
        org = Fixtures.reset();
        Fixtures.grant(Fixtures.USER_ID, "cadm_nominatebill", "1ZN70UDYU5=+");
        company = Fixtures.versioned("haos_adminorghr", Fixtures.save("haos_adminorghr", "name", "ACME", "number", "ACME"));
        clerk = position("Clerk");
        director = position("Director");
        depEmp = Fixtures.employee("alice", company, clerk);
        appointType = Fixtures.save("hbss_appointtype", "name", "Promotion", "number", "P01");
        Fixtures.activityScheme("cadm_nominatebill", "cadm_appointaudit", "cadm_publicity");
    }

    private DynamicObject position(String name) {
        DynamicObject position = Fixtures.position(name, company);
        Fixtures.versioned("haos_adminorghr", position.getDynamicObject("adminorg"));
        return Fixtures.versioned("hbpm_positionhr", position);
    }

    /** A new nomination of Alice to the director post, filled as a user fills it (not saved). */
    public FormView newBill() {
        FormView view = FormRunner.openForm("cadm_nominatebill");
        view.getModel().setValue("org", org);
        view.getModel().setValue("depemp", depEmp.getLong("id"));
        view.getModel().setValue("appointtype", appointType.getLong("id"));
        view.getModel().setValue("positiontype", "1");
        view.getModel().setValue("aposition", director.getLong("id"));
        view.getModel().setValue("appointdate", new Date());
        view.getModel().createNewEntryRow("perrecommendentry");
        view.getModel().getEntryEntity("perrecommendentry").get(0).getDynamicObjectCollection("mulitreferrer")
                .addNew().set("fbasedataid", Fixtures.load("bos_user", Fixtures.USER_ID));
        return view;
    }

    /** A nomination saved and submitted from its screen; returns the view (on the stored bill). */
    public FormView submittedBill() {
        FormView view = newBill();
        view.invokeOperation("save");
        view.invokeOperation("submit");
        return view;
    }

    /**
     * The workflow reaches an activity of a submitted bill: hrcs holds a task for it and the trigger
     * (as the activity consumer calls it) hands the activity bill to the current user. Returns the task.
     */
    public static DynamicObject trigger(Object billId, String activityFormId) {
        DynamicObject activity = new HRBaseServiceHelper("hrcs_activity").queryOne("id",
                new QFilter[]{new QFilter("number", "=", activityFormId)});
        DynamicObject task = Fixtures.pendingTask(billId, activity, activityFormId);
        ServiceFactory.getService(NominateApplicationService.class).triggerActivity((Long) billId,
                activity.getLong("id"), activityFormId, task.getLong("id"), Collections.singletonList(Fixtures.USER_ID));
        return task;
    }

    public static DynamicObject bill(FormView view) {
        return Fixtures.load("cadm_nominatebill", view.getModel().getDataEntity().getPkValue());
    }
}
