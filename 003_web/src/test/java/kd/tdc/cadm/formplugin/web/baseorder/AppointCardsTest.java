/*
 * Exercises three cards of the appointment screens on NominateSeed data. The person card inside a
 * new nomination bill shows labels and a permission-checked resume link, and the effective-tenure
 * picker fills the bill's dismissed post. The head card appears inside activity bills once the
 * nomination is triggered. The first two tests call Fixtures.grant between clicks, so each sees
 * both the refused and the allowed path.
 */
package kd.tdc.cadm.formplugin.web.baseorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.formplugin.web.nominate.NominateSeed;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Person card with its resume link, effective-tenure picker, bill head card. */
public class AppointCardsTest {

    @Test
    public void personCardShowsThePersonAndOpensTheResumeWithPermission() {
        NominateSeed seed = new NominateSeed();
        DynamicObject boss = Fixtures.save("hrpi_person", "name", "Bob", "number", "BOB");
        // A current-version superior relation with datastatus 1 for the seeded assignment; the
        // card is expected to show the superior's name, Bob.
        Fixtures.save("hrpi_empsuprel", "depemp", seed.depEmp, "superior", boss, "iscurrentversion", "1", "datastatus", "1");
        // Job level M2 and job grade B are expected side by side on one label, as M2B.
        Fixtures.save("hrpi_empjobrel", "employee", seed.depEmp.get("employee"), "iscurrentversion", "1", "datastatus", "1",
                "joblevel", Fixtures.save("hbjm_joblevelhr", "name", "M2"), "jobgrade", Fixtures.save("hbjm_jobgradehr", "name", "B"));

        FormView card = seed.newBill().getChildView("cadm_appointbaseinfo");
        assertEquals("alice", Fixtures.label(card, "name"));
        assertEquals("ALICE", Fixtures.label(card, "empnumber"));
        assertEquals("Male", Fixtures.label(card, "gender"));
        assertEquals("Clerk", Fixtures.label(card, "position"));
        assertEquals("Bob", Fixtures.label(card, "superiorname"));
        assertEquals("M2B", Fixtures.label(card, "joblevel"));

        card.click("personresume");
        // Without the query permission the click only reports an error and opens no resume view.
        assertEquals("无\"个人履历\"的\"查询\"权限，请联系管理员。", card.getErrorNotifications().get(0));
        assertNull(card.getChildView("cadm_personresume"));
        Fixtures.grant(Fixtures.USER_ID, "cadm_nominatebill", "47150e89000000ac");
        card.click("personresume");
        FormView resume = card.getChildView("cadm_personresume");
        // The resume receives the person id as a string custom parameter.
        assertEquals(seed.depEmp.getString("person.id"), resume.getFormShowParameter().getCustomParam("personId"));
    }

    @Test
    public void tenurePickerFillsTheDismissedPost() {
        NominateSeed seed = new NominateSeed();
        // A fixed plan end date that the picker must carry unchanged into the bill's
        // appointenddate.
        Date planEnd = new Date(1893456000000L);
        DynamicObject tenure = Fixtures.save("cadm_tenure", "employee", seed.depEmp.get("employee"), "position", seed.clerk,
                "apositiontype", "1", "tenurestatus", "30", "company", seed.company, "adminorg", seed.clerk.get("adminorg"),
                "planstartdate", new Date(0L), "planenddate", planEnd, "createtime", new Date());
        FormView bill = seed.newBill();

        // Before the cadm_tenure grant the picker still opens, but it lists no tenure rows.
        bill.click("dpositionvectorap");
        assertEquals(0, bill.getChildView("cadm_effecttenure").getModel().getEntryRowCount("entryentity"));
        Fixtures.grant(Fixtures.USER_ID, "cadm_tenure", "47150e89000000ac");
        bill.click("dpositionvectorap");
        FormView picker = bill.getChildView("cadm_effecttenure");
        assertEquals("Clerk", picker.getModel().getValue("currentposition", 0));
        ((EntryGrid) picker.getControl("entryentity")).selectRows(0);
        // Confirming the selected row closes the picker and writes the tenure, its position name,
        // the position and the plan end date into the bill's dismissal fields.
        picker.invokeOperation("donothing_selecttenure");

        assertTrue(picker.isClosed());
        DynamicObject data = bill.getModel().getDataEntity();
        assertEquals(tenure.getPkValue(), data.get("dismisstenure.id"));
        assertEquals("Clerk", data.getString("dismissposition"));
        assertEquals(seed.clerk.getPkValue(), data.get("dposition.id"));
        assertEquals(planEnd, data.getDate("appointenddate"));
    }

    @Test
    public void activityBillShowsItsHeadCard() {
        NominateSeed seed = new NominateSeed();
        DynamicObject bill = NominateSeed.bill(seed.submittedBill());
        // Triggers the publicity activity for the submitted nomination so that a cadm_publicity
        // bill exists to open.
        NominateSeed.trigger(bill.getPkValue(), "cadm_publicity");
        FormView publicity = FormRunner.openForm("cadm_publicity",
                InMemoryStore.query("cadm_publicity", null, null).get(0).getPkValue());
        FormView head = publicity.getChildView("cadm_headbillinfo");
        assertEquals(bill.getString("billno"), head.getModel().getValue("billno"));
        assertEquals("Promotion", head.getModel().getValue("appointtype"));
        assertEquals("Head Office", head.getModel().getValue("orgname"));
        assertEquals("Admin admin", head.getModel().getValue("handler"));
        assertTrue(head.isVisible("underway"));
        assertEquals(Boolean.FALSE, head.getVisibleState("invalid"));

        // A second trigger on the same nomination creates the audit bill, whose head card shows
        // the same type and organization.
        NominateSeed.trigger(bill.getPkValue(), "cadm_appointaudit");
        head = FormRunner.openForm("cadm_appointaudit", InMemoryStore.query("cadm_appointaudit", null, null).get(0).getPkValue())
                .getChildView("cadm_headbillinfo");
        assertEquals("Promotion", head.getModel().getValue("appointtype"));
        assertEquals("Head Office", head.getModel().getValue("orgname"));
    }

}
