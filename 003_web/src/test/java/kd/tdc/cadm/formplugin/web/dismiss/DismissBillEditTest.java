/*
 * Drives the dismissal bill form against a store reset before each test: filling it, saving and
 * submitting it, the refused saves and submits, and ending it through a reason dialog. setUp
 * builds one primary tenure for Wang that ends far in the future, keeps its position and
 * department-employee record, and grants the test user a permission on cadm_dismissbill. fill()
 * builds on that fixture to give an unsaved bill. Bills are opened through cadm_dismissbill but
 * read back as cadm_nominatebill rows, so stored state is always loaded from that entity.
 */
package kd.tdc.cadm.formplugin.web.dismiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Dismissal bill screen, its save and its submit. */
public class DismissBillEditTest {

    /**
     * Post of the tenure; the form-side checks compare it by pk, the stored row by its boid.
     */
    private DynamicObject position;
    /**
     * Department-employee record of the tenure; it supplies the employee set on the form and the
     * expected person id.
     */
    private DynamicObject depEmp;
    private DynamicObject tenure;

    @Before
    public void setUp() {
        // Must run first: tests count stored rows, such as the zero bills after a refused save,
        // and leftovers from another test would break them.
        Fixtures.reset();
        // The "isprimappoint" of "1" and the far-future end date come back on the bill as
        // isprimdismiss and appointenddate.
        tenure = Fixtures.tenure("Wang", "30", "isprimappoint", "1", "planenddate", Fixtures.FAR_FUTURE);
        position = tenure.getDynamicObject("position");
        depEmp = tenure.getDynamicObject("depemp");
        // The permission test removes this grant by deleting the user's perm_userperm rows.
        Fixtures.grant(Fixtures.USER_ID, "cadm_dismissbill", "2KZS13/GDPV4");
    }

    /** A new dismissal bill for Wang's tenure, filled as a user fills it (not saved). */
    private FormView fill() {
        FormView view = FormRunner.openForm("cadm_dismissbill");
        // The employee is set before the tenure, as on the screen; setting the employee alone
        // already derives person, depemp and bpositionhis.
        view.getModel().setValue("employee", depEmp.getDynamicObject("employee").getPkValue());
        view.getModel().setValue("dismisstenure", tenure.getPkValue());
        return view;
    }

    @Test
    public void newBillIsFilledFromTheEmployeeAndTheTenureAndSavedAsDraft() {
        FormView view = FormRunner.openForm("cadm_dismissbill");
        assertEquals("新增免职申请", view.getFormShowParameter().getCaption());
        // The appointment type picker is narrowed by a custom filter on one group id; the check
        // compares the filter's toString.
        assertEquals("[(group.id = 1472620455524432896)]", view.f7Click("appointtype").getCustomQFilters().toString());
        view.getModel().setValue("employee", depEmp.getDynamicObject("employee").getPkValue());
        DynamicObject bill = view.getModel().getDataEntity();
        assertEquals(depEmp.getLong("person.id"), bill.getLong("person.id"));
        assertEquals(depEmp.getPkValue(), bill.getDynamicObject("depemp").getPkValue());
        assertEquals(position.getPkValue(), bill.getDynamicObject("bpositionhis").getPkValue());

        // Setting the tenure copies its post, post name, start and end dates and primary flag onto
        // the bill; the start date is expected to be the epoch.
        view.getModel().setValue("dismisstenure", tenure.getPkValue());
        assertEquals(position.getPkValue(), bill.getDynamicObject("dposition").getPkValue());
        assertEquals("Director", bill.getString("dismissposition"));
        assertEquals(new Date(0L), bill.getDate("appointstartdate"));
        assertEquals(Fixtures.FAR_FUTURE, bill.getDate("appointenddate"));
        assertEquals("1", bill.getString("isprimdismiss"));

        assertTrue(view.invokeOperation("save").isSuccess());
        // The saved row has appointstatus and nominatestatus "0" and applykind "2".
        DynamicObject stored = Fixtures.load("cadm_nominatebill", view.getModel().getDataEntity().getPkValue());
        assertEquals("0", stored.getString("appointstatus"));
        assertEquals("0", stored.getString("nominatestatus"));
        assertEquals("2", stored.getString("applykind"));
        // The stored post id equals the position's boid, while lines above compare the post by pk.
        assertEquals(position.getLong("boid"), stored.getLong("dposition.id"));
        assertTrue(view.isVisible("bar_del"));
        assertFalse(view.isVisible("bar_unsubmit"));
        // Once reopened by pk, the caption carries the person's name.
        assertEquals("免职申请-Wang", FormRunner.openForm("cadm_dismissbill", stored.getPkValue())
            .getFormShowParameter().getCaption());
    }

    @Test
    public void saveOfANewBillNeedsTheAddPermission() {
        // This drops the grant made in setUp, so saving a new bill must be refused.
        new HRBaseServiceHelper("perm_userperm").deleteByFilter(new QFilter[] {new QFilter("user", "=", Fixtures.USER_ID)});
        FormView view = fill();

        // The refused save gives null, not a failed result; the reason shows as an error
        // notification and nothing is stored.
        assertNull(view.invokeOperation("save"));
        assertEquals("[无免职申请新增权限，请联系管理员。]", view.getErrorNotifications().toString());
        assertEquals(0, new HRBaseServiceHelper("cadm_nominatebill").query("id", new QFilter[0]).length);
    }

    @Test
    public void submitStartsTheDismissalAndPreCreatesItsActivityBills() {
        // The scheme binds the bill to publicity and review bills; submit needs such a scheme to
        // exist.
        DynamicObject scheme = Fixtures.activityScheme("cadm_nominatebill", "cadm_publicity", "cadm_reviewbill");
        FormView view = fill();

        assertTrue(view.invokeOperation("submit").isSuccess());
        Object pk = view.getModel().getDataEntity().getPkValue();
        DynamicObject stored = Fixtures.load("cadm_nominatebill", pk);
        assertEquals("1", stored.getString("appointstatus"));
        // After submit, the stored row has appointstatus "1", nominatestatus "2" and billstatus
        // "B", and the current user is recorded as nominateper.
        assertEquals("2", stored.getString("nominatestatus"));
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(Fixtures.USER_ID, stored.getLong("nominateper.id"));
        assertEquals(scheme.getLong("id"), stored.getLong("actvplanhis"));
        QFilter ofBill = new QFilter("nominatebill", "=", pk);
        // Submit creates one publicity bill and one review bill that point at this bill, each with
        // status "0".
        assertEquals("0", new HRBaseServiceHelper("cadm_publicity").queryOne("pubstatus", new QFilter[] {ofBill}).getString("pubstatus"));
        assertEquals("0", new HRBaseServiceHelper("cadm_reviewbill").queryOne("reviewstatus", new QFilter[] {ofBill}).getString("reviewstatus"));
        assertTrue(view.isVisible("bar_unsubmit"));
        assertFalse(view.isVisible("bar_submit"));
    }

    @Test
    public void submitRefusesAMissingTenureAMissingSchemeAndADismissalAlreadyInProgress() {
        // Only the employee is set and no scheme exists yet, so submit reports both errors
        // together, the missing tenure first.
        FormView noTenure = FormRunner.openForm("cadm_dismissbill");
        noTenure.getModel().setValue("employee", depEmp.getDynamicObject("employee").getPkValue());
        assertEquals("[请填写\"拟免任岗\"。, No activity scheme is bound to cadm_nominatebill.]",
            Fixtures.errors(noTenure.invokeOperation("submit")));

        // A scheme with publicity alone is enough for submit to pass.
        Fixtures.activityScheme("cadm_nominatebill", "cadm_publicity");
        FormView first = fill();
        first.invokeOperation("submit");
        String firstNo = first.getModel().getDataEntity().getString("billno");
        // A second bill on the same tenure is refused, and the message names the person and the
        // first bill's number.
        assertEquals("[【Wang WANG】的免职已经存在于免职申请【" + firstNo + "】流程中，不可重复提交]",
            Fixtures.errors(fill().invokeOperation("submit")));
    }

    @Test
    public void saveRefusesABillChangedMeanwhileOrNoLongerWaiting() {
        Fixtures.activityScheme("cadm_nominatebill", "cadm_publicity");
        FormView view = fill();
        view.invokeOperation("save");
        Object pk = view.getModel().getDataEntity().getPkValue();
        // A second view of the same bill submits it, so the first view's copy no longer matches
        // the store.
        FormView other = FormRunner.openForm("cadm_dismissbill", pk);
        other.invokeOperation("submit");

        // The first view is refused as stale; the second is refused because its bill is no longer
        // waiting.
        assertEquals("[单据状态已改变，请手动刷新页面。]", Fixtures.errors(view.invokeOperation("save")));
        assertEquals("[只可保存待任免的单据。]", Fixtures.errors(other.invokeOperation("save")));
    }

    @Test
    public void terminateFromTheScreenAsksForTheReasonThenEndsTheDismissal() {
        Fixtures.activityScheme("cadm_nominatebill", "cadm_publicity");
        FormView view = fill();
        view.invokeOperation("submit");

        // Terminate gives null because it opens the cadm_termination dialog; the reason returned
        // on close drives the actual termination.
        assertNull(view.invokeOperation("terminate"));
        FormView dialog = view.getChildView("cadm_termination");
        dialog.returnDataToParent(Collections.singletonMap("terminatereason", "post abolished"));
        dialog.close();

        DynamicObject stored = Fixtures.load("cadm_nominatebill", view.getModel().getDataEntity().getPkValue());
        // Termination sets nominatestatus to "3", copies the reason into terminationidea and moves
        // billstatus to "F".
        assertEquals("3", stored.getString("nominatestatus"));
        assertEquals("post abolished", stored.getString("terminationidea"));
        assertEquals("F", stored.getString("billstatus"));
    }
}
