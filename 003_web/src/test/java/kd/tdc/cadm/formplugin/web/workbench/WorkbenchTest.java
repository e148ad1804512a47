/*
 * Exercises the three workbench cards against an in-memory store. The cards are quick launch, the
 * core data overview and the to-do list. Each test resets the store, seeds users, grants and bills
 * through Fixtures, then opens the card with FormRunner. It clicks controls and checks the child
 * views, messages and model values that result. The two static helpers build dates relative to the
 * current clock and an overdue audit bill, so every run sees the same relative deadlines.
 */
package kd.tdc.cadm.formplugin.web.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.chart.PieChart;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** The workbench cards: quick launch, core data overview, to-do list. */
public class WorkbenchTest {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private static final long DAY = 86400000L;

    private static Date inDays(int days) {
        // Because DAY is a long, days × DAY is computed in long arithmetic and does not overflow
        // int. inDays(2) is 172 800 000 ms after now, and inDays(-1) would be one day before.
        return new Date(System.currentTimeMillis() + days * DAY);
    }

    /** A qualification-check bill handled by the current user, its deadline passed. */
    private static DynamicObject overdueAuditBill(String person) {
        // Builds a submitted nomination for the person and an audit activity bill from it. It then
        // rewrites that bill's deadline to one day before now, so the bill counts as overdue
        // wherever deadlines are compared with the current time.
        return Fixtures.update("cadm_appointaudit", Fixtures.activityBill("cadm_appointaudit",
                Fixtures.submittedNomination(person)).getPkValue(), "deadline", new Date(System.currentTimeMillis() - DAY));
    }

    /** A pinned bill menu opens a new bill when permitted, a message when not; other menus open their list. */
    @Test
    public void quickLaunchOpensNewBillOnlyWithPermission() {
        // Clears the store so pinned menus, grants and counts from other tests do not leak in.
        Fixtures.reset();
        // The icons iconap0, iconap1 and iconap2 clicked below are matched to these menus in this
        // save order.
        for (String menu : new String[] {"nominatebill", "dismissbill", "tenure"}) {
            Fixtures.save("bos_quicklaunch", "user", Fixtures.USER_ID, "appid", "cadm", "menuid", menu);
        }
        // Only the nomination bill gets the grant, so the dismissal menu below has no permission.
        Fixtures.grant(Fixtures.USER_ID, "cadm_nominatebill", "4715a0df000000ac");
        FormView card = FormRunner.openForm("cadm_quicklaunch");

        // A bill menu with permission opens a new bill in a main new tab, with a close callback
        // and applykind prefilled to "1".
        card.click("iconap0");
        FormView bill = card.getLastChildView();
        assertEquals("cadm_nominatebill", bill.getFormShowParameter().getFormId());
        assertEquals(OperationStatus.ADDNEW, bill.getStatus());
        assertEquals(ShowType.MainNewTabPage, bill.getFormShowParameter().getOpenStyle().getShowType());
        assertEquals("customClickCloseCallBack", bill.getFormShowParameter().getCloseCallBack().getActionId());
        assertEquals("1", bill.getModel().getValue("applykind"));

        // Without permission no child view is added; the single child is still the nomination
        // bill, and exactly one message is shown.
        card.click("iconap1");
        assertEquals(1, card.getChildViews().size());
        assertEquals(Collections.singletonList("无免职申请的修改权限，请联系管理员。"), card.getShownMessages());

        // "tenure" is not a bill menu, so a list view of cadm_tenure opens instead of a new bill.
        card.click("iconap2");
        assertTrue(card.getLastChildView() instanceof ListView);
        assertEquals("cadm_tenure", ((ListView) card.getLastChildView()).getBillFormId());
    }

    /** Tenure counts, focus counts by range with their lists, the appointment-type chart, the deadline table. */
    @Test
    public void overviewCountsAndDrillDowns() {
        Fixtures.reset();
        // The current user is saved as a super user before the card opens.
        Fixtures.save("bos_user", "id", Fixtures.USER_ID, "issuperuser", true);
        Fixtures.save("cadm_tenure", "tenurestatus", "30", "realenddate", inDays(2));
        // The two probation rows fall 1 and 20 days ahead. The "pending" label reads 1 under the
        // card's default range and 2 after "all" is clicked, so the default range takes in the
        // first date but not the second.
        Fixtures.save("cadm_tenure", "tenurestatus", "10", "positivestatus", "10", "prepositivedate", inDays(1));
        Fixtures.save("cadm_tenure", "tenurestatus", "10", "positivestatus", "10", "prepositivedate", inDays(20));
        Fixtures.save("cadm_tenure", "tenurestatus", "40");
        DynamicObject type = Fixtures.save("hbss_appointtype", "name", "Promotion", "issyspreset", true);
        // One nomination with the preset "Promotion" type gives the pie chart a single slice with
        // count 1.
        Fixtures.update("cadm_nominatebill", Fixtures.submittedNomination("ann").getPkValue(), "appointtype", type);
        // An overdue audit bill feeds the deadline table and the row-2 drill-down below.
        overdueAuditBill("bob");

        FormView card = FormRunner.openForm("cadm_coredataoverview");
        assertEquals(1L, card.getModel().getValue("assumenum"));
        assertEquals(2L, card.getModel().getValue("probationnum"));
        assertEquals(1L, card.getModel().getValue("leavenum"));
        assertEquals("1", Fixtures.label(card, "pending"));
        assertEquals("1", Fixtures.label(card, "expiration"));
        assertEquals(Collections.singletonMap("Promotion", 1L),
                ((PieChart) card.getControl("piechartap")).getSeries().get(0).getData());
        // The deadline table's appointaudit column is checked in three rows; row 0 holds an
        // Integer while rows 1 and 2 hold Longs.
        assertEquals(1, card.getModel().getValue("appointaudit", 0));
        assertEquals(0L, card.getModel().getValue("appointaudit", 1));
        assertEquals(1L, card.getModel().getValue("appointaudit", 2));

        card.click("all");
        assertEquals("2", Fixtures.label(card, "pending"));
        // Clicking the label after "all" opens the probation list with both rows, matching the
        // count of 2.
        card.click("pending");
        ListView probations = (ListView) card.getLastChildView();
        assertEquals("cadm_probation", probations.getBillFormId());
        assertEquals(2, probations.getRows().size());

        ((EntryGrid) card.getControl("entryentity")).fireCellClick("appointaudit", 2);
        assertEquals(1, ((ListView) card.getChildView("cadm_appointaudit")).getRows().size());
    }

    /**
     * My activity task and a "please nominate" card for a finished brew (not for a candidate
     * already being nominated), dated cards first; the cards open the bill and a prefilled nomination.
     */
    @Test
    public void todoListShowsMyTasksAndOpensThem() {
        Fixtures.reset();
        // Both grants are needed, one to open the audit bill and one to open the prefilled
        // nomination.
        Fixtures.grant(Fixtures.USER_ID, "cadm_nominatebill", "4715a0df000000ac");
        Fixtures.grant(Fixtures.USER_ID, "cadm_appointaudit", "4715a0df000000ac");
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Co", "number", "CO");
        DynamicObject chief = Fixtures.position("Chief", company);
        DynamicObject alice = Fixtures.employee("alice", company, Fixtures.position("Clerk", company));
        DynamicObject carl = Fixtures.employee("carl", company, Fixtures.position("Aide", company));
        // Carl already has a nomination with appointstatus "0", so the brew below yields a card
        // for alice only.
        Fixtures.save("cadm_nominatebill", "person", carl.get("person"), "applykind", "1", "appointstatus", "0");
        // The brew is built as an unsaved row so its candidate entries can be added before the
        // single save below.
        DynamicObject brew = Fixtures.row("cadm_brewbill", "brewstatus", "30", "positiontype", "1", "brewposition", chief);
        for (DynamicObject candidate : new DynamicObject[] {alice, carl}) {
            DynamicObject row = brew.getDynamicObjectCollection("entryentity").addNew();
            row.set("depemp", candidate);
            row.set("person", candidate.get("person"));
            // The current user is each candidate's nomination handler, which makes the card his
            // task.
            row.set("nomhandler", Fixtures.load("bos_user", Fixtures.USER_ID));
        }
        InMemoryStore.save("cadm_brewbill", brew);
        // The overdue audit bill has a deadline, so it sorts before alice's undated card.
        DynamicObject audit = overdueAuditBill("bob");

        FormView card = FormRunner.openForm("cadm_todolist");
        // The count label holds two tasks: the audit bill and alice's nomination card.
        assertEquals("（2）", card.getModel().getValue("size"));
        assertEquals("请处理“bob”的“资格审查”活动任务", card.getModel().getValue("activitytitle", 0));
        assertEquals("请处理“alice”的“任命提名”任务", card.getModel().getValue("activitytitle", 1));
        CardEntry cards = card.getControl("entryentity");
        // Row 0 is the overdue bill and shows its overdue mark; row 1 has no deadline, so its
        // deadline panel is hidden.
        assertTrue(cards.isChildVisible(0, "overdue"));
        assertFalse(cards.isChildVisible(1, "deadlinepanel"));

        // The activity title opens the stored audit bill itself in edit status.
        cards.fireHyperLinkClick("activitytitle", 0);
        FormView auditView = card.getLastChildView();
        assertEquals(audit.getPkValue(), auditView.getModel().getDataEntity().getPkValue());
        assertEquals(OperationStatus.EDIT, auditView.getStatus());

        // The nomination card opens a nomination bill prefilled from the brew: the candidate, the
        // brew's position and the brew bill.
        cards.fireHyperLinkClick("activitytitle", 1);
        FormView nominate = card.getLastChildView();
        assertEquals("cadm_nominatebill", nominate.getFormShowParameter().getFormId());
        assertEquals(alice.getPkValue(), ((DynamicObject) nominate.getModel().getValue("depemp")).getPkValue());
        assertEquals(chief.getPkValue(), ((DynamicObject) nominate.getModel().getValue("aposition")).getPkValue());
        assertEquals(brew.getPkValue(), ((DynamicObject) nominate.getModel().getValue("brewingbill")).getPkValue());
    }
}
