/*
 * Tests the appointment release bill on its screen and from its list: preview, release, date
 * checks, batch release and withdrawal. Each test resets the fixtures and makes release bills as
 * activities of freshly submitted nominations. openAndRelease sets a sign date one day before the
 * given release time and runs release. A release time of today completes the bill and consents its
 * task. A release time in the future leaves the bill at 20 with a pending task. The withdraw tests
 * only bring bills in that state back to 15.
 */
package kd.tdc.cadm.formplugin.web.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.print.service.BosPrintServiceHelper;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class AppointReleaseTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    /**
     * Submits a new nomination for person and returns the cadm_appointrelease activity bill made
     * for it.
     */
    private static DynamicObject releaseBill(String person) {
        return Fixtures.activityBill("cadm_appointrelease", Fixtures.submittedNomination(person));
    }

    /**
     * Reloads the stored row so checks see what operations saved, not the open view.
     */
    private static DynamicObject stored(DynamicObject bill) {
        return Fixtures.load("cadm_appointrelease", bill.getPkValue());
    }

    private static FormView openAndRelease(DynamicObject bill, Date releaseTime) {
        FormView view = FormRunner.openForm("cadm_appointrelease", bill.getPkValue());
        // Signing one DAY before the release time keeps the sign-after-release rule from refusing
        // these releases.
        view.getModel().setValue("signdate", new Date(releaseTime.getTime() - DAY));
        view.getModel().setValue("releasetime", releaseTime);
        view.invokeOperation("release");
        return view;
    }

    /**
     * Serves both the single withdraw dialog and the batch reason confirm, which both take the
     * reason under details.
     */
    private static void answer(FormView dialog, String reason) {
        dialog.returnDataToParent(Collections.singletonMap("details", reason));
        dialog.close();
    }

    /** The notice previews with its template; a bill released today on its own screen is completed, its task consented and its numbers taken. */
    @Test
    public void singleReleaseCompletesBill() {
        Fixtures.reset();
        DynamicObject template = Fixtures.template("notice");
        DynamicObject bill = releaseBill("ann");
        FormView preview = FormRunner.openForm("cadm_appointrelease", bill.getPkValue());
        preview.getModel().setValue("relsprinttpl", template.getPkValue());
        preview.click("previewfile");
        // With a template chosen, no tip is shown and the preview window opens.
        assertEquals(Collections.emptyList(), preview.getTipNotifications());
        assertNotNull(preview.getChildView("bos_printpreview"));
        FormView view = openAndRelease(bill, new Date());

        // The caption joins 发布- with the nominated person's name.
        assertEquals("发布-ann", view.getFormShowParameter().getCaption());
        DynamicObject stored = stored(bill);
        assertEquals("60", stored.getString("releasestatus"));
        assertEquals("B", stored.getString("billstatus"));
        // The first release in a reset store takes batch number 000001 and makes the current user
        // subhandler; the next bill then shows 000002 for both batch and file numbers.
        assertEquals("CADM_APPOINTRELEASE000001", stored.getString("relsbatchnum"));
        assertEquals(Fixtures.USER_ID, stored.getLong("subhandler.id"));
        assertEquals("consented", Fixtures.task(bill).getString("taskstatus"));
        // A completed bill's screen hides the release button.
        assertFalse(view.isVisible("release"));
        FormView next = FormRunner.openForm("cadm_appointrelease", releaseBill("bob").getPkValue());
        assertEquals("CADM_APPOINTRELEASE000002", next.getModel().getValue("relsbatchnum"));
        assertEquals("CADM_RELEASEBASEBILL000002", next.getModel().getValue("relsfilenum"));
    }

    /** The screen's date rules: a sign date after the release date stops, a past release date asks first. */
    @Test
    public void releaseDateRules() {
        Fixtures.reset();
        DynamicObject bill = releaseBill("ann");
        FormView view = FormRunner.openForm("cadm_appointrelease", bill.getPkValue());
        view.getModel().setValue("releasetime", new Date());
        // A sign date two days after the release date is refused with an error, and the status
        // stays 10.
        view.getModel().setValue("signdate", new Date(System.currentTimeMillis() + 2 * DAY));
        view.invokeOperation("release");
        assertEquals(Collections.singletonList("签发日期大于发布日期，请重新选择"), view.getErrorNotifications());
        assertEquals("10", stored(bill).getString("releasestatus"));

        // Releasing three days ago and signing four days ago passes the date order but asks
        // releaseConfirm first; only Yes saves status 60.
        view.getModel().setValue("releasetime", new Date(System.currentTimeMillis() - 3 * DAY));
        view.getModel().setValue("signdate", new Date(System.currentTimeMillis() - 4 * DAY));
        view.invokeOperation("release");
        assertEquals("10", stored(bill).getString("releasestatus"));
        assertEquals("releaseConfirm", view.getLastConfirm().getCallBackId());
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("60", stored(bill).getString("releasestatus"));
    }

    /** Bills released together from the list share the window's batch and file numbers; the preview of one takes the whole batch. */
    @Test
    public void batchReleaseFromList() {
        Fixtures.reset();
        DynamicObject template = Fixtures.template("notice");
        DynamicObject ann = releaseBill("ann");
        DynamicObject bob = releaseBill("bob");
        ListView list = FormRunner.openList("cadm_appointrelease");
        list.selectRows(ann.getPkValue(), bob.getPkValue());
        // listrelease opens one window whose values apply to every selected bill.
        list.invokeOperation("listrelease");
        FormView window = list.getChildView("cadm_releasewindow");
        window.getModel().setValue("releasetime", new Date());
        window.getModel().setValue("signdate", new Date());
        window.getModel().setValue("relsprinttpl", template.getPkValue());
        // hyperlinkap is the window's preview link and opens a print preview.
        window.click("hyperlinkap");
        assertNotNull(window.getChildView("bos_printpreview"));
        window.invokeOperation("release");

        assertTrue(window.isClosed());
        assertEquals(Collections.singletonList("发布成功"), list.getSuccessNotifications());
        for (DynamicObject bill : new DynamicObject[] {ann, bob}) {
            DynamicObject stored = stored(bill);
            assertEquals("60", stored.getString("releasestatus"));
            assertEquals("CADM_APPOINTRELEASE000001", stored.getString("relsbatchnum"));
            assertEquals("CADM_RELEASEBASEBILL000001", stored.getString("relsfilenum"));
            assertEquals(template.getLong("id"), stored.getLong("relsprinttpl.id"));
            assertEquals("consented", Fixtures.task(bill).getString("taskstatus"));
        }
        // The batch release leaves one bos_log row for the two bills.
        assertEquals(1, InMemoryStore.query("bos_log", null, null).size());
        FormView screen = FormRunner.openForm("cadm_appointrelease", bob.getPkValue());
        // Previewing bob's stored notice prints the whole batch, so ann's line appears in bob's
        // file.
        screen.click("previewfile");
        String src = screen.getChildView("bos_printpreview").getFormShowParameter().getCustomParam("src");
        String file = new String(FileServiceFactory.getFile(BosPrintServiceHelper.getFilePath(
                src.replaceAll(".*taskId=([^&]*).*", "$1"), src.replaceAll(".*attachId=", ""))), StandardCharsets.UTF_8);
        assertTrue(file, file.contains("person: ann\n"));

        // After refresh ann is released; the list refuses her with an error and still has a single
        // child view, so no second window opened.
        list.refresh();
        list.selectRows(ann.getPkValue());
        list.invokeOperation("listrelease");
        assertEquals(Collections.singletonList("只能提交发布状态为待发布或待重新发布的单据。"), list.getErrorNotifications());
        assertEquals(1, list.getChildViews().size());
    }

    /** A release waiting to take effect is withdrawn on its screen with a reason and waits to be released again. */
    @Test
    public void withdrawOnScreen() {
        Fixtures.reset();
        DynamicObject bill = releaseBill("ann");
        // A release three days ahead leaves status 20 with a pending task, and the screen offers
        // withdraw.
        FormView view = openAndRelease(bill, new Date(System.currentTimeMillis() + 3 * DAY));
        assertEquals("20", stored(bill).getString("releasestatus"));
        assertEquals("pending", Fixtures.task(bill).getString("taskstatus"));
        assertTrue(view.isVisible("withdraw"));

        view.invokeOperation("withdraw");
        // The reason dialog returns the bill to 15, stores withdrawreason and brings the release
        // button back.
        answer(view.getChildView("cadm_withdraw"), "wrong file");

        DynamicObject stored = stored(bill);
        assertEquals("15", stored.getString("releasestatus"));
        assertEquals("wrong file", stored.getString("withdrawreason"));
        assertTrue(view.isVisible("release"));
    }

    /** A batch withdraw skips, with the reason, the bills not waiting to take effect. */
    @Test
    public void batchWithdrawSkipsBillsNotWaitingToTakeEffect() {
        Fixtures.reset();
        DynamicObject ann = releaseBill("ann");
        DynamicObject bob = releaseBill("bob");
        // Only ann is released, to a future date, while bob stays at status 10.
        openAndRelease(ann, new Date(System.currentTimeMillis() + 3 * DAY));
        ListView list = FormRunner.openList("cadm_appointrelease");
        list.selectRows(ann.getPkValue(), bob.getPkValue());
        list.invokeOperation("withdraw");

        // The reason confirm lists both bills; row 1, bob, carries the refusal, and after
        // answering only ann returns to 15.
        FormView confirm = list.getChildView("tdcs_sigreasonconfirm");
        List<Map<String, Object>> rows = confirm.getFormShowParameter().getCustomParam("data");
        assertEquals("只可撤回待生效的单据。", rows.get(1).get("cannotoperatereason"));
        answer(confirm, "wrong file");

        assertEquals("15", stored(ann).getString("releasestatus"));
        assertEquals("10", stored(bob).getString("releasestatus"));
    }
}
