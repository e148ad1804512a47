/*
 * Resets the store, creates issue bills from submitted nominations through Fixtures.activityBill,
 * then issues them on the screen or in a batch through the list's dialog. Results are read from
 * stored rows and each bill's workflow task. Only bills still waiting to be issued are accepted;
 * the list checks this before opening the batch dialog, and the submit operation checks it for a
 * screen opened earlier.
 */
package kd.tdc.cadm.formplugin.web.issue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class IssueBillTest {

    /**
     * The person's name becomes part of the screen caption, as "签发-ann" shows.
     */
    private static DynamicObject issueBill(String person) {
        return Fixtures.activityBill("cadm_appointissue", Fixtures.submittedNomination(person));
    }

    /**
     * Reloads the bill from the store so assertions see what the operations saved.
     */
    private static DynamicObject stored(DynamicObject bill) {
        return Fixtures.load("cadm_appointissue", bill.getPkValue());
    }

    /** The screen fills its defaults and a batch number; the notice file needs a template to preview or download. */
    @Test
    public void issueScreenDefaultsAndNoticeFile() {
        Fixtures.reset();
        DynamicObject template = Fixtures.template("notice");
        FormView view = FormRunner.openForm("cadm_appointissue", issueBill("ann").getPkValue());

        assertEquals("签发-ann", view.getFormShowParameter().getCaption());
        assertEquals(Fixtures.USER_ID, view.getModel().getDataEntity().getLong("issuehandler.id"));
        assertEquals("1", view.getModel().getValue("issueresult"));
        assertEquals("10", view.getModel().getValue("issuetype"));
        assertNotNull(view.getModel().getValue("issuetime"));
        // After the reset, the first batch number is the upper-cased form id followed by the
        // sequence 000001.
        assertEquals("CADM_APPOINTISSUE000001", view.getModel().getValue("issuebatchnum"));

        // With no notice file chosen, preview only shows a tip and opens no print preview.
        view.click("previewfile");
        assertEquals(Collections.singletonList("请先选择任命通知文件"), view.getTipNotifications());
        assertNull(view.getChildView("bos_printpreview"));
        // Once the template is chosen, preview opens a print-preview child whose src holds a print
        // API path, and download records one download.
        view.getModel().setValue("appnoticedoc", template.getPkValue());
        view.click("previewfile");
        view.click("downloadfile");
        String src = view.getChildView("bos_printpreview").getFormShowParameter().getCustomParam("src");
        assertTrue(src.contains("/ierp/api/print/"));
        assertEquals(1, view.getDownloads().size());
    }

    /** Submitting on the screen issues the bill and consents its workflow task. */
    @Test
    public void submitIssuesBill() {
        Fixtures.reset();
        DynamicObject bill = issueBill("ann");
        FormView view = FormRunner.openForm("cadm_appointissue", bill.getPkValue());
        // The screen submit stores status "20", billstatus "B", the admin as submit handler and a
        // submit date, and also refreshes the open screen's model to "20".
        OperationResult result = view.invokeOperation("submit");

        assertTrue(result.isSuccess());
        DynamicObject stored = stored(bill);
        assertEquals("20", stored.getString("issuestatus"));
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(Fixtures.USER_ID, stored.getLong("subhandler.id"));
        assertNotNull(stored.getDate("submitdate"));
        assertEquals("consented", Fixtures.task(bill).getString("taskstatus"));
        assertEquals("20", view.getModel().getValue("issuestatus"));
    }

    /** A batch submit issues every bill with one batch number and makes the notice the release's template. */
    @Test
    public void batchSubmitFromList() {
        Fixtures.reset();
        DynamicObject template = Fixtures.template("notice");
        DynamicObject annNomination = Fixtures.submittedNomination("ann");
        // Ann's nomination gets both an issue bill and a release bill, so the test can see the
        // batch write the notice template into that release; Bob has no release bill.
        DynamicObject ann = Fixtures.activityBill("cadm_appointissue", annNomination);
        DynamicObject annRelease = Fixtures.activityBill("cadm_appointrelease", annNomination);
        DynamicObject bob = issueBill("bob");
        ListView list = FormRunner.openList("cadm_appointissue");
        list.selectRows(ann.getPkValue(), bob.getPkValue());
        // The dialog's fields are copied onto every selected bill when it is confirmed with
        // donothing_ok, which also closes it.
        list.invokeOperation("batchsubmit");
        FormView dialog = list.getChildView("cadm_batchissuedlg");
        dialog.getModel().setValue("issuetype", "10");
        dialog.getModel().setValue("issueresult", "1");
        dialog.getModel().setValue("issuetime", new Date());
        dialog.getModel().setValue("appnoticedoc", template.getPkValue());
        dialog.getModel().setValue("issueoptions", "agreed");
        dialog.invokeOperation("donothing_ok");

        assertTrue(dialog.isClosed());
        // The batch number is read from one bill and then required on both, which shows they share
        // it.
        String batchNumber = stored(ann).getString("issuebatchnum");
        assertNotNull(batchNumber);
        for (DynamicObject bill : new DynamicObject[] {ann, bob}) {
            DynamicObject stored = stored(bill);
            assertEquals("20", stored.getString("issuestatus"));
            assertEquals(batchNumber, stored.getString("issuebatchnum"));
            assertEquals("10", stored.getString("issuetype"));
            assertEquals("agreed", stored.getString("issueoptions"));
            assertEquals("consented", Fixtures.task(bill).getString("taskstatus"));
        }
        assertEquals(template.getLong("id"), Fixtures.load("cadm_appointrelease", annRelease.getPkValue()).getLong("relsprinttpl.id"));
    }

    /** Only bills waiting to be issued: the list refuses the batch, the operation a bill issued meanwhile. */
    @Test
    public void onlyBillsWaitingToBeIssued() {
        Fixtures.reset();
        DynamicObject ann = issueBill("ann");
        DynamicObject bob = issueBill("bob");
        // This view is opened before another view issues the same bill, so its own later submit
        // acts on a bill that is no longer waiting.
        FormView stale = FormRunner.openForm("cadm_appointissue", ann.getPkValue());
        FormRunner.openForm("cadm_appointissue", ann.getPkValue()).invokeOperation("submit");

        ListView list = FormRunner.openList("cadm_appointissue");
        list.selectRows(ann.getPkValue(), bob.getPkValue());
        // With one issued bill among the two selected, the whole batch is refused with one error
        // and no dialog opens.
        list.invokeOperation("batchsubmit");
        assertEquals(Collections.singletonList("只可操作待签发的单据。"), list.getErrorNotifications());
        assertNull(list.getChildView("cadm_batchissuedlg"));

        OperationResult result = stale.invokeOperation("submit");
        assertEquals("只可操作待签发的单据。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        // Bob's task stays pending, so the refused batch issued nothing.
        assertEquals("pending", Fixtures.task(bob).getString("taskstatus"));

        // Id 1 matches no stored bill, and opening it cancels with the same stale-link message
        // used for a changed status.
        FormView missing = FormRunner.openForm("cadm_appointissue", 1L);
        assertEquals("当前单据状态发生变化，您的访问链接已失效", missing.getCancelMessage());
    }

    /** A batch issue of one bill needs no notice document: the dialog still hands its fields back. */
    @Test
    public void batchSubmitWithoutNoticeDocument() {
        Fixtures.reset();
        DynamicObject bob = issueBill("bob");
        ListView list = FormRunner.openList("cadm_appointissue");
        list.selectRows(bob.getPkValue());
        list.invokeOperation("batchsubmit");
        FormView dialog = list.getChildView("cadm_batchissuedlg");
        // Confirming without setting any field still closes the dialog and issues the single bill,
        // leaving appnoticedoc empty.
        dialog.invokeOperation("donothing_ok");

        assertTrue(dialog.isClosed());
        assertEquals("20", stored(bob).getString("issuestatus"));
        assertNull(stored(bob).get("appnoticedoc"));
    }
}
