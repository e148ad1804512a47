/*
 * Tests the publicity bill on its screen, on its list with the batch window, in the withdrawal
 * dialog and in the printed notice. setUp resets the fixtures and builds one nomination for Li to
 * a director post. It also saves a print template for cadm_publicity with PublicityPrintPlugin as
 * its plugin. publicityBill makes activity bills from that nomination, each in whatever pubstatus
 * and batch number a test needs. Tests drive screen or list operations, then reload rows to check
 * the stored status, batch number and notifications.
 */
package kd.tdc.cadm.formplugin.web.publicity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Publicity: the publicity bill, its list and batch window, withdrawal and the printed notice. */
public class PublicityBillTest {
    /**
     * The nomination every publicity bill in a test hangs from, rebuilt by setUp before each test.
     */
    private DynamicObject nominate;
    /**
     * Print template from setUp, set as pubfile by the tests that publish or preview.
     */
    private DynamicObject template;

    @Before
    public void setUp() {
        // Reset comes first so each test starts from the same store; several tests expect the
        // first batch number to be CADM_PUBLICITY000001.
        Fixtures.reset();
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Co", "number", "CO");
        DynamicObject director = Fixtures.position("Director", company);
        // The nomination's aposition and aadminorg come from the director position, whose name
        // appears in the printed notice checked at the end.
        nominate = Fixtures.nomination(Fixtures.employee("Li", company, director), "billno", "RM-001",
                "aposition", director, "aadminorg", director.get("adminorg"));
        // An enabled template for cadm_publicity, with PublicityPrintPlugin as its print plugin.
        template = Fixtures.save("bos_print_meta", "name", "Notice", "number", "PUB01", "formid", "cadm_publicity",
                "enable", "1", "plugin", PublicityPrintPlugin.class.getName(), "datasource", "publictiy");
    }

    /**
     * Shifts the current moment by offset calendar days and keeps the time of day: day(0) is now,
     * day(1) tomorrow, day(5) five days on.
     */
    private static Date day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return calendar.getTime();
    }

    /** A publicity bill as the nomination's workflow triggers it, the current user its handler. */
    private Object publicityBill(String billNo, String status, String batchNum) {
        // Returns only the primary key; a null batchNum leaves the bill without a batch number.
        return Fixtures.handledBill("cadm_publicity", nominate, "billno", billNo, "pubstatus", status,
                "pubbatchnum", batchNum).getPkValue();
    }

    /**
     * Reads pubstatus from the stored row, so it shows what an operation saved rather than what
     * the open view holds.
     */
    private static String status(Object billId) {
        return Fixtures.load("cadm_publicity", billId).getString("pubstatus");
    }

    @Test
    public void publishSingleBillByItsDates() {
        Object later = publicityBill("GS-1", "10", null);
        // A bill opened without a batch number is given the next one, CADM_PUBLICITY000001 in a
        // reset store, and publishing keeps it.
        FormView view = FormRunner.openForm("cadm_publicity", later);
        assertEquals("CADM_PUBLICITY000001", view.getModel().getValue("pubbatchnum"));
        view.getModel().setValue("pubfile", template);
        view.getModel().setValue("pubstartdate", day(1));
        view.getModel().setValue("pubenddate", day(5));
        // A start date of tomorrow publishes without a confirm: status 10 becomes 20 and the view
        // switches to VIEW.
        view.invokeOperation("donothing_publicity");
        assertEquals("20", status(later));
        assertEquals("CADM_PUBLICITY000001", Fixtures.load("cadm_publicity", later).getString("pubbatchnum"));
        assertEquals(Collections.singletonList("公示成功。"), view.getSuccessNotifications());
        assertEquals(OperationStatus.VIEW, view.getStatus());

        // starting today asks first, then the bill is in publicity
        Object today = publicityBill("GS-2", "10", null);
        view = FormRunner.openForm("cadm_publicity", today);
        view.getModel().setValue("pubstartdate", day(0));
        view.getModel().setValue("pubenddate", day(5));
        view.invokeOperation("donothing_publicity");
        // Before the Yes answer the status is still 10; only the confirm callback saves 30.
        assertEquals("10", status(today));
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("30", status(today));

        // an end before the start is refused
        Object wrong = publicityBill("GS-3", "10", null);
        view = FormRunner.openForm("cadm_publicity", wrong);
        view.getModel().setValue("pubstartdate", day(5));
        view.getModel().setValue("pubenddate", day(1));
        // An end date four days before the start is refused with an error notification, and the
        // bill keeps status 10.
        view.invokeOperation("donothing_publicity");
        assertEquals(Collections.singletonList("公示结束日期小于公示开始日期，请重新选择。"), view.getErrorNotifications());
        assertEquals("10", status(wrong));
    }

    @Test
    public void submitResultCompletesPublicity() {
        // activityBill creates the bill with its workflow task; status 50 is set directly so a
        // result can be submitted.
        DynamicObject bill = Fixtures.activityBill("cadm_publicity", nominate);
        Fixtures.update("cadm_publicity", bill.getPkValue(), "pubstatus", "50");
        FormView view = FormRunner.openForm("cadm_publicity", bill.getPkValue());
        view.getModel().setValue("pubresult", "1");
        // Submitting pubresult 1 moves status 50 to 60 and consents the task.
        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals("60", status(bill.getPkValue()));
        assertEquals("1", Fixtures.load("cadm_publicity", bill.getPkValue()).getString("pubresult"));
        assertEquals("consented", Fixtures.task(bill).getString("taskstatus"));
    }

    @Test
    public void batchPublishFromListSharesOneBatchNumber() {
        Object first = publicityBill("GS-1", "10", null);
        // Statuses 10 and 15 are both accepted for batch publishing.
        Object second = publicityBill("GS-2", "15", null);
        ListView list = FormRunner.openList("cadm_publicity");
        list.selectRows(first, second);
        list.invokeOperation("donothing_publicity_list");
        // The batch window assigns one batch number before anything is published, and both bills
        // take it.
        FormView window = list.getChildView("cadm_pubwindow");
        assertEquals("CADM_PUBLICITY000001", window.getModel().getValue("pubbatchnum"));
        // The window's pubfile takes the template's primary key, whereas the bill screen was given
        // the DynamicObject.
        window.getModel().setValue("pubfile", template.getPkValue());
        window.getModel().setValue("pubstartdate", day(1));
        window.getModel().setValue("pubenddate", day(5));
        // filepreview opens a print preview from the window's values before publishing.
        window.click("filepreview");
        assertTrue(window.getChildView("bos_printpreview") != null);
        window.invokeOperation("donothing_publicity");

        // Publishing from the window closes it and reports success on the list.
        assertTrue(window.isClosed());
        assertEquals(Collections.singletonList("公示成功。"), list.getSuccessNotifications());
        DynamicObject one = Fixtures.load("cadm_publicity", first);
        DynamicObject two = Fixtures.load("cadm_publicity", second);
        assertEquals("20", one.getString("pubstatus"));
        assertEquals("20", two.getString("pubstatus"));
        assertEquals("CADM_PUBLICITY000001", two.getString("pubbatchnum"));
        // Both bills share the same pubfilenum as well as the batch number.
        assertEquals(one.getString("pubfilenum"), two.getString("pubfilenum"));
        assertEquals("PUB01", two.getString("pubfile.number"));

        // bills already published cannot be published again
        int windows = list.getChildViews().size();
        // The selection still holds the two published bills; the list refuses them with an error,
        // and the unchanged child-view count shows no new window opened.
        list.invokeOperation("donothing_publicity_list");
        assertEquals(Collections.singletonList("只能公示状态为待（重新）公示的单据。"), list.getErrorNotifications());
        assertEquals(windows, list.getChildViews().size());
    }

    @Test
    public void withdrawSendsTheWholeBatchBackToRepublish() {
        // Two bills in batch B1, at statuses 20 and 30; withdrawing one is expected to withdraw
        // both.
        Object first = publicityBill("GS-1", "20", "B1");
        Object second = publicityBill("GS-2", "30", "B1");
        FormView view = FormRunner.openForm("cadm_publicity", first);
        view.invokeOperation("withdraw");
        FormView dialog = view.getChildView("cadm_pubwithdraw");
        // The dialog's batchNumList is handed back unchanged alongside the details reason.
        assertEquals(Boolean.TRUE, dialog.getFormShowParameter().getCustomParam("ifShowTips"));
        Map<String, Object> reason = new HashMap<>();
        reason.put("details", "Wrong dates");
        reason.put("batchNumList", dialog.getFormShowParameter().getCustomParam("batchNumList"));
        dialog.returnDataToParent(reason);
        dialog.close();

        // Each bill in the batch returns to 15, loses its batch number and stores the reason.
        for (Object billId : new Object[] {first, second}) {
            DynamicObject bill = Fixtures.load("cadm_publicity", billId);
            assertEquals("15", bill.getString("pubstatus"));
            assertNull(bill.get("pubbatchnum"));
            assertEquals("Wrong dates", bill.getString("withdrawreason"));
        }

        // a batch holding a completed bill cannot be withdrawn
        Object third = publicityBill("GS-3", "30", "B2");
        // Batch B2 pairs a status 30 bill with a status 60 one; the 60 bill blocks the whole
        // batch, so the message names B2 and the 30 bill stays as it was.
        publicityBill("GS-4", "60", "B2");
        view = FormRunner.openForm("cadm_publicity", third);
        view.invokeOperation("withdraw");
        OperationResult shown = view.getShownOperationResults().get(0);
        assertEquals("B2 操作失败，已选中的公示批次下有公示单据的公示状态不等于公式中或待进入公示期。",
                shown.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("30", status(third));

        // from the list, the withdrawn bill, its batch number cleared, is refused
        ListView list = FormRunner.openList("cadm_publicity");
        list.selectRows(first);
        list.invokeOperation("withdraw");
        assertEquals(Collections.singletonList("只可撤回待进入公示期或公示中的单据。"), list.getErrorNotifications());
        assertEquals("15", status(first));
    }

    @Test
    public void previewPrintsTheNoticeOfTheBatch() {
        Object billId = publicityBill("GS-1", "20", "B1");
        Fixtures.update("cadm_publicity", billId, "pubfile", template, "pubstartdate", day(1), "pubenddate", day(5));
        FormView view = FormRunner.openForm("cadm_publicity", billId);
        view.click("filepreview");

        // The preview src carries taskId as a parameter and attachId last; the two regexes cut out
        // their values to locate the printed file.
        String src = (String) view.getChildView("bos_printpreview").getFormShowParameter().getCustomParam("src");
        String path = BosPrintServiceHelper.getFilePath(src.replaceAll(".*taskId=([^&]*).*", "$1"), src.replaceAll(".*attachId=", ""));
        // The \A delimiter makes the Scanner return the whole stream as a single token.
        String printed = new Scanner(BosPrintServiceHelper.getFileInputStream(path), "UTF-8").useDelimiter("\\A").next();
        // The printed text is also the failure message, so a mismatch shows the whole notice.
        assertTrue(printed, printed.contains("title: 关于Head Office的人事任命公示\n"));
        assertTrue(printed, printed.contains("content: Li，LI，Male，，出生，，，现任，拟任Director DeptDirector。"));
    }
}
