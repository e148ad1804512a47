/*
 * Checks the nomination bill that NominateSeed builds: what a new screen fills from the person's
 * position and tenure, how save keeps a draft, how submit starts the appointment and prepares the
 * activity bills, and which rules refuse a save or submit. Tenures, an audit scheme and
 * permissions are put into the in-memory store before the screen, picker or operation that reads
 * them is used.
 */
package kd.tdc.cadm.formplugin.web.nominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Nominate bill screen, save, submit. */
public class NominateBillTest {

    @Test
    public void screenFillsPersonOrgAndDates() {
        NominateSeed seed = new NominateSeed();
        DynamicObject cadreCategory = Fixtures.save("cadm_cadrecategory", "name", "Senior");
        // A tenure in status "30" on the clerk position passes its cadre category into the new
        // bill.
        Fixtures.save("cadm_tenure", "employee", seed.depEmp.get("employee"), "position", seed.clerk,
                "tenurestatus", "30", "cadrecat", cadreCategory);
        FormView view = seed.newBill();
        DynamicObject bill = view.getModel().getDataEntity();
        assertEquals(cadreCategory.getPkValue(), bill.get("cadrecat"));
        assertEquals(seed.depEmp.get("person.id"), bill.get("person.id"));
        assertEquals(seed.depEmp.get("employee.id"), bill.get("employee.id"));
        assertEquals(seed.clerk.getPkValue(), bill.get("bpositionhis.id"));
        assertEquals(seed.clerk.get("adminorg.id"), bill.get("badminorghis.id"));
        assertEquals(seed.company.getPkValue(), bill.get("bcompanyhis.id"));
        assertEquals(seed.director.get("adminorg.id"), bill.get("aadminorg.id"));
        assertEquals(seed.company.getPkValue(), bill.get("acompany.id"));
        assertEquals("1", bill.getString("applykind"));

        // With plan number 3 and unit "20", prepositivedate becomes the appoint date plus three
        // months, recomputed below with Calendar for comparison.
        Date appointDate = bill.getDate("appointdate");
        view.getModel().setValue("plannumber", 3);
        view.getModel().setValue("planunit", "20");
        Calendar expected = Calendar.getInstance();
        expected.setTime(appointDate);
        expected.add(Calendar.MONTH, 3);
        assertEquals(expected.getTime(), bill.getDate("prepositivedate"));

        assertTrue(view.isVisible("bar_save"));
        assertFalse(view.isVisible("bar_unsubmit"));
        assertNotNull(view.getChildView("cadm_appointbaseinfo"));

        // A second tenure in status "30" on the clerk is saved before the position picker opens;
        // the picker's filters then leave only the director position.
        Fixtures.save("cadm_tenure", "employee", seed.depEmp.get("employee"), "position", seed.clerk, "tenurestatus", "30");
        // The picker's custom filters are run against the position store, so the test checks which
        // rows they select, not how they are written.
        QFilter[] pickable = view.f7Click("aposition").getCustomQFilters().toArray(new QFilter[0]);
        DynamicObject[] positions = new HRBaseServiceHelper("hbpm_positionhr").query("id", pickable);
        assertEquals(1, positions.length);
        assertEquals(seed.director.getPkValue(), positions[0].getPkValue());
    }

    @Test
    public void saveKeepsDraftWithBusinessIds() {
        NominateSeed seed = new NominateSeed();
        FormView view = seed.newBill();
        OperationResult result = view.invokeOperation("save");
        assertTrue(result.isSuccess());
        DynamicObject bill = NominateSeed.bill(view);
        assertEquals("0", bill.getString("appointstatus"));
        assertEquals("0", bill.getString("nominatestatus"));
        assertEquals("A", bill.getString("billstatus"));
        // aposition holds the director's boid rather than its row id.
        assertEquals(seed.director.getLong("boid"), bill.getLong("aposition.id"));
        assertTrue(view.isVisible("bar_del"));
    }

    @Test
    public void submitStartsAppointmentAndPreparesActivityBills() {
        NominateSeed seed = new NominateSeed();
        // A current audit scheme with one required item and this fixed boid; submit uses it as the
        // audit's scheme and copies its single item.
        DynamicObject defaultAuditScheme = Fixtures.save("cadm_auditscheme", "boid", 1447677052990784512L,
                "iscurrentversion", "1");
        defaultAuditScheme.getDynamicObjectCollection("audititementry").addNew().set("require", "1");
        new HRBaseServiceHelper("cadm_auditscheme").updateOne(defaultAuditScheme);
        FormView view = seed.submittedBill();
        DynamicObject bill = NominateSeed.bill(view);
        assertEquals("1", bill.getString("appointstatus"));
        assertEquals("2", bill.getString("nominatestatus"));
        assertEquals("B", bill.getString("billstatus"));
        assertEquals(Fixtures.USER_ID, bill.getLong("nominateper.id"));
        assertNotNull(bill.getDate("nominatedate"));
        // The bill keeps the id of the first stored activity scheme in actvplanhis.
        long scheme = InMemoryStore.query("hrcs_activityscheme", null, null).get(0).getLong("id");
        assertEquals(scheme, bill.getLong("actvplanhis"));
        DynamicObject audit = only("cadm_appointaudit");
        assertEquals("0", audit.getString("appoauditstatus"));
        assertEquals(defaultAuditScheme.getLong("id"), audit.getLong("auditscheme.id"));
        assertEquals(1, audit.getDynamicObjectCollection("audititementry").size());
        assertEquals("0", only("cadm_publicity").getString("pubstatus"));
        assertTrue(view.isVisible("bar_unsubmit"));
        assertFalse(view.isVisible("bar_save"));
        // Once the bill is submitted, save is refused; Fixtures.errors renders the messages as a
        // bracketed list.
        assertEquals("[只可保存待任免的单据]", Fixtures.errors(view.invokeOperation("save")));
    }

    @Test
    public void saveAndSubmitRefuseWhatTheRulesForbid() {
        NominateSeed seed = new NominateSeed();
        // With every user permission deleted, save is stopped before any result is returned, so
        // invokeOperation gives null and no bill is stored.
        InMemoryStore.delete("perm_userperm", null);
        FormView view = seed.newBill();
        assertNull(view.invokeOperation("save"));
        assertEquals("无任命提名新增权限，请联系管理员。", view.getErrorNotifications().get(0));
        assertEquals(0, InMemoryStore.count("cadm_nominatebill", null));

        // Permission is granted back, so the next refusals come from the referrer and tenure
        // rules.
        Fixtures.grant(Fixtures.USER_ID, "cadm_nominatebill", "1ZN70UDYU5=+");
        // Clearing the referrers of the first recommendation row makes submit fail validation on
        // row 1.
        view.getModel().getEntryEntity("perrecommendentry").get(0).getDynamicObjectCollection("mulitreferrer").clear();
        OperationResult noReferrer = view.invokeOperation("submit");
        assertFalse(noReferrer.isSuccess());
        assertEquals("[请填写\"提名推荐\"第1行:\"推荐人\"。]", Fixtures.errors(noReferrer));

        // A fresh bill is opened, then a tenure in status "30" on the proposed director position
        // blocks its submit, and no publicity bill is created.
        view = seed.newBill();
        Fixtures.save("cadm_tenure", "employee", seed.depEmp.get("employee"), "position", seed.director,
                "tenurestatus", "30");
        OperationResult activeTenure = view.invokeOperation("submit");
        assertFalse(activeTenure.isSuccess());
        assertEquals("[\"alice\" \"ALICE\"的拟任命岗位当前存在生效中的任期记录，不可重复发起任命]", Fixtures.errors(activeTenure));
        assertEquals(0, InMemoryStore.count("cadm_publicity", null));
    }

    /**
     * Requires exactly one row of the entity and returns it, running the query a second time for
     * the return.
     */
    private static DynamicObject only(String entity) {
        assertEquals(1, InMemoryStore.query(entity, null, null).size());
        return InMemoryStore.query(entity, null, null).get(0);
    }
}
