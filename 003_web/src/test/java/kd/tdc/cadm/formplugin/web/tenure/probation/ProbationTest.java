/*
 * Exercises the cadre probation list and page (cadm_probation) through their confirm, delay,
 * finish, stop and new-examination operations, and checks what each one leaves in the stored
 * tenure and exped bills. Each test resets the in-memory store, seeds one probation tenure with
 * probation() and optionally an exped bill with expedBill(). It then either selects the tenure in
 * a list from listWith() or opens its page. The dialog of an operation is reached through
 * getChildView, so the operation must run first. positiveDateOnTenurePage reads the stored
 * confirmation date back through the tenure form.
 */
package kd.tdc.cadm.formplugin.web.tenure.probation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.list.BillList;
import kd.bos.list.column.ListOperationColumnDesc;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class ProbationTest {

    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000), used to place the expected confirmation date
     * ten days ahead.
     */
    private static final long DAY = 86400000L;

    /** A tenure in probation (to be confirmed), started long ago, to be confirmed in ten days. */
    static DynamicObject probation(String expedStatus) {
        // The expected date is truncated to midnight, so the dialog's prefilled copy can be
        // compared with equals. The far-future plan end date leaves room for the two-month delay
        // in confirmDialogDateRulesAndDelay.
        return Fixtures.tenure("ann", "10", "positivestatus", "10", "expedstatus", expedStatus,
                "prepositivedate", HRDateTimeUtils.truncateDate(new Date(System.currentTimeMillis() + 10 * DAY)),
                "planenddate", Fixtures.FAR_FUTURE);
    }

    /**
     * Saves an exped bill of the tenure and its person with the given status, result "passed" and
     * ratio "-". Its createtime is now, so probationPageFinishesAnOlderExpedRow overwrites it to
     * get an older bill.
     */
    static DynamicObject expedBill(DynamicObject tenure, String status) {
        return Fixtures.save("cadm_expedbill", "tenure", tenure, "person", tenure.get("person"), "expedstatus", status,
                "expedresult", "passed", "expedcoopratio", "-", "createtime", new Date(),
                "creator", Fixtures.load("bos_user", Fixtures.USER_ID));
    }

    /**
     * Operations invoked on the returned list act on this selection of the tenure's row by pk.
     */
    static ListView listWith(DynamicObject tenure) {
        ListView list = FormRunner.openList("cadm_probation");
        list.selectRows(tenure.getPkValue());
        return list;
    }

    /** A normal confirmation dated today makes the tenure confirmed and in office. */
    @Test
    public void confirmNormalFromList() {
        Fixtures.reset();
        DynamicObject tenure = probation("10");
        ListView list = listWith(tenure);
        assertEquals(1, list.getRows().size());
        // Apply on one selected tenure in status "10" opens the cadm_positive dialog, prefilled
        // with the tenure's expected date.
        list.invokeOperation("donothing_apply");
        FormView dialog = list.getChildView("cadm_positive");
        assertEquals(tenure.getDate("prepositivedate"), dialog.getModel().getValue("prepositivedate"));
        // Operation "0" with today's date and an opinion is expected to give positivestatus and
        // tenurestatus "30". The opinion lands in the first positiveentryentity row, and the
        // success notice goes to the list, not the dialog.
        dialog.getModel().setValue("operation", "0");
        dialog.getModel().setValue("realpositivedate", HRDateTimeUtils.truncateDate(new Date()));
        dialog.getModel().setValue("opinion", "fine");
        dialog.invokeOperation("donothing_confirm");

        assertTrue(dialog.isClosed());
        DynamicObject stored = Fixtures.load("cadm_tenure", tenure.getPkValue());
        assertEquals("30", stored.getString("positivestatus"));
        assertEquals("30", stored.getString("tenurestatus"));
        assertEquals("fine", stored.getDynamicObjectCollection("positiveentryentity").get(0).getString("opinion"));
        assertEquals("确认转正结果操作成功。", list.getSuccessNotifications().get(0));
        // Reading the date through the tenure form shows that page displays what was stored.
        assertEquals(HRDateTimeUtils.truncateDate(new Date()), positiveDateOnTenurePage(tenure));
    }

    /** The positive date that the tenure page shows on its probation tab. */
    static Object positiveDateOnTenurePage(DynamicObject tenure) {
        FormView page = FormRunner.openForm("cadm_tenure", tenure.getPkValue());
        // Clicks the properiod tab before reading positivedate, as a user would.
        page.click("properiod");
        return page.getModel().getValue("positivedate");
    }

    /** The advanced date must lie before the expected date; a delay adds its period to that date. */
    @Test
    public void confirmDialogDateRulesAndDelay() {
        Fixtures.reset();
        DynamicObject tenure = probation("10");
        ListView list = listWith(tenure);
        list.invokeOperation("donothing_apply");
        FormView dialog = list.getChildView("cadm_positive");
        // Operation "1" with a real date equal to the expected date is not earlier than it, so
        // confirm shows a tip and the dialog stays open.
        dialog.getModel().setValue("operation", "1");
        dialog.getModel().setValue("realpositivedate", tenure.getDate("prepositivedate"));
        dialog.invokeOperation("donothing_confirm");
        assertEquals("实际转正日期必须小于预转正日期，大于等于试用实际开始日期。", dialog.getTipNotifications().get(0));
        assertFalse(dialog.isClosed());

        // Operation "2" with a delayed date equal to the expected date is refused, this time with
        // an error notification rather than a tip.
        dialog.getModel().setValue("operation", "2");
        dialog.getModel().setValue("delaypreposdate", tenure.getDate("prepositivedate"));
        dialog.invokeOperation("donothing_confirm");
        assertEquals("延长预转正日期必须小于任期计划结束日期（如有），大于预转正日期。", dialog.getErrorNotifications().get(0));
        // Plan unit "20" with number 2 makes the dialog derive delaypreposdate itself as the
        // expected date plus two calendar months. For example, an expected date of 10 March
        // becomes 10 May.
        dialog.getModel().setValue("planunit", "20");
        dialog.getModel().setValue("plannumber", 2);
        Calendar delayed = Calendar.getInstance();
        delayed.setTime(tenure.getDate("prepositivedate"));
        delayed.add(Calendar.MONTH, 2);
        assertEquals(delayed.getTime(), dialog.getModel().getValue("delaypreposdate"));
        dialog.invokeOperation("donothing_confirm");

        // After the delay, positivestatus is "40", prepositivedate has moved to the delayed date,
        // and the entry row keeps the plan unit.
        DynamicObject stored = Fixtures.load("cadm_tenure", tenure.getPkValue());
        assertEquals("40", stored.getString("positivestatus"));
        assertEquals(delayed.getTime(), stored.getDate("prepositivedate"));
        assertEquals("20", stored.getDynamicObjectCollection("positiveentryentity").get(0).getString("planunit"));
    }

    /** Confirming needs one tenure still to be confirmed. */
    @Test
    public void listRefusesConfirmOutOfStatusOrForSeveral() {
        Fixtures.reset();
        DynamicObject tenure = probation("10");
        // A second probation tenure is set to positivestatus "30" in the store, which takes it out
        // of the statuses that apply accepts.
        DynamicObject done = Fixtures.update("cadm_tenure", probation("10").getPkValue(), "positivestatus", "30");
        ListView list = listWith(done);
        // The first apply, with only the "30" tenure selected, fails on status. The two-row apply
        // then fails on count as error 1, the empty selection fails on count again as error 2, and
        // no dialog opens in any of these cases.
        list.invokeOperation("donothing_apply");
        list.selectRows(done.getPkValue(), tenure.getPkValue());
        list.invokeOperation("donothing_apply");
        assertEquals("只可为待转正、延期转正的员工发起确认转正结果。", list.getErrorNotifications().get(0));
        assertEquals("仅能为单个待转正干部确认转正结果。", list.getErrorNotifications().get(1));
        list.selectRows();
        list.invokeOperation("donothing_apply");
        assertEquals("仅能为单个待转正干部确认转正结果。", list.getErrorNotifications().get(2));
        assertEquals(null, list.getChildView("cadm_positive"));
    }

    /** Finishing the examination completes the newest exped bill and the tenure. */
    @Test
    public void finishExamFromList() {
        Fixtures.reset();
        // Tenure and exped bill are both at exped status "30" before finishing.
        DynamicObject tenure = probation("30");
        DynamicObject exped = expedBill(tenure, "30");
        ListView list = listWith(tenure);
        // Finishing from the list shows the bill's ratio "-". Confirming sets the bill to "40"
        // with the current user as handler, and copies "40" and the bill's result "passed" onto
        // the tenure.
        list.invokeOperation("donothing_finishexped");
        FormView dialog = list.getChildView("cadm_finishexped");
        assertEquals("-", dialog.getModel().getValue("expedcoopratio"));
        dialog.invokeOperation("donothing_confirm");

        assertTrue(dialog.isClosed());
        DynamicObject storedExped = Fixtures.load("cadm_expedbill", exped.getPkValue());
        assertEquals("40", storedExped.getString("expedstatus"));
        assertEquals(Fixtures.USER_ID, storedExped.getLong("handler.id"));
        DynamicObject stored = Fixtures.load("cadm_tenure", tenure.getPkValue());
        assertEquals("40", stored.getString("expedstatus"));
        assertEquals("passed", stored.getString("expedresult"));
    }

    /** A new exped bill opens for the tenure; stopping the examination terminates it with the reason given. */
    @Test
    public void stopExamFromList() {
        Fixtures.reset();
        DynamicObject tenure = probation("20");
        DynamicObject exped = expedBill(tenure, "20");
        ListView list = listWith(tenure);
        // Opens a new exped bill form prefilled with the tenure; nothing is saved from it here.
        list.invokeOperation("donothing_exped");
        FormView newExped = list.getChildView("cadm_expedbill");
        assertEquals(tenure.getLong("id"), ((DynamicObject) newExped.getModel().getValue("tenure")).getLong("id"));
        list.invokeOperation("donothing_stopexped");
        // The stop dialog labels the person's name, and confirming with a reason sets both the
        // bill and the tenure to "50".
        FormView dialog = list.getChildView("cadm_stopexped");
        assertEquals("ann", Fixtures.label(dialog, "name"));
        dialog.getModel().setValue("terminatereason", "moved");
        dialog.invokeOperation("donothing_confirm");

        DynamicObject storedExped = Fixtures.load("cadm_expedbill", exped.getPkValue());
        assertEquals("50", storedExped.getString("expedstatus"));
        assertEquals("moved", storedExped.getString("terminatereason"));
        assertEquals("50", Fixtures.load("cadm_tenure", tenure.getPkValue()).getString("expedstatus"));
        assertEquals("终止考察操作成功。", list.getSuccessNotifications().get(0));
    }

    /**
     * The probation page of a tenure lists its exped bills; finishing an older one from its row
     * completes that bill only, and completed rows lose their finish and stop links.
     */
    @Test
    public void probationPageFinishesAnOlderExpedRow() {
        Fixtures.reset();
        DynamicObject tenure = probation("30");
        // The "20" bill is backdated to epoch, so the "30" bill saved next is the newer one and
        // the page test works on the older.
        DynamicObject older = Fixtures.update("cadm_expedbill", expedBill(tenure, "20").getPkValue(), "createtime", new Date(0L));
        expedBill(tenure, "30");
        // Opened by the tenure's pk, the page is expected to put the person's name in its caption
        // and show positivebtn. It should pass the tenure to the cadm_perbaseinfo child, and
        // filter its bill list so that the older bill matches.
        FormView page = FormRunner.openForm("cadm_probation", tenure.getPkValue());
        assertEquals("干部试用及转正-ann", page.getFormShowParameter().getCaption());
        assertTrue(page.isVisible("positivebtn"));
        assertEquals(tenure.getPkValue(), page.getChildView("cadm_perbaseinfo").getFormShowParameter().getCustomParam("tenure"));
        BillList expeds = page.getControl("billlistap");
        assertTrue(expeds.getFilter().matches(older));

        expeds.selectRows(older.getPkValue());
        // Finishing from the page acts on the selected older row only: that bill goes to "40"
        // while the tenure keeps "30", unlike finishExamFromList.
        page.invokeOperation("donothing_list_finishexped");
        page.getChildView("cadm_finishexped").invokeOperation("donothing_confirm");
        DynamicObject storedOlder = Fixtures.load("cadm_expedbill", older.getPkValue());
        assertEquals("40", storedOlder.getString("expedstatus"));
        assertEquals("30", Fixtures.load("cadm_tenure", tenure.getPkValue()).getString("expedstatus"));

        // The operation-column links are packaged for the stored older row; at "40" its finish
        // link is hidden and the details link stays visible.
        List<OperationColItem> links = Arrays.asList(new OperationColItem("donothing_list_finishexped"),
                new OperationColItem("donothing_seemoredetails"));
        expeds.firePackageData(new ListOperationColumnDesc("listoperationcolumnap"), storedOlder, 0, links);
        assertFalse(links.get(0).isVisible());
        assertTrue(links.get(1).isVisible());

        // Confirmed in advance from this page, the tenure page shows the date
        page.invokeOperation("donothing_apply");
        FormView dialog = page.getChildView("cadm_positive");
        // Today is earlier than the expected date ten days ahead and later than the tenure's real
        // start, so this advanced confirmation passes the date rule that refused it in
        // confirmDialogDateRulesAndDelay.
        dialog.getModel().setValue("operation", "1");
        dialog.getModel().setValue("realpositivedate", HRDateTimeUtils.truncateDate(new Date()));
        dialog.invokeOperation("donothing_confirm");
        assertEquals(HRDateTimeUtils.truncateDate(new Date()), positiveDateOnTenurePage(tenure));
    }
}
