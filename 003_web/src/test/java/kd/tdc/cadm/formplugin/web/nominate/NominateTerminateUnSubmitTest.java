/*
 * Checks terminate and unsubmit on nominations, each test starting from a fresh NominateSeed.
 * Terminate runs from the bill screen: it opens the cadm_termination dialog, and the reason handed
 * back to the parent completes the operation. A saved draft is refused before any dialog opens.
 * Unsubmit runs from the screen, where a Yes answer to its confirm performs it, and from the list,
 * where a confirm page reports which selected bills can be withdrawn. Results are read from the
 * stored bill, the activity rows, the hrcs task and the workflow messages.
 */
package kd.tdc.cadm.formplugin.web.nominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Terminate and unsubmit, from the bill screen and from the list. */
public class NominateTerminateUnSubmitTest {

    @Test
    public void terminateFromScreenEndsBillActivitiesAndTasks() {
        NominateSeed seed = new NominateSeed();
        FormView view = seed.submittedBill();
        Object pk = view.getModel().getDataEntity().getPkValue();
        // Triggering the publicity activity gives the bill a pending task and a publicity row,
        // both of which terminate must then end.
        DynamicObject task = NominateSeed.trigger(pk, "cadm_publicity");

        view.invokeOperation("terminate");
        // Nothing is terminated until the reason dialog returns data and closes; that reason
        // becomes both the bill's terminationidea and the task's opinion.
        FormView reason = view.getChildView("cadm_termination");
        reason.returnDataToParent(Collections.singletonMap("terminatereason", "post withdrawn"));
        reason.close();

        DynamicObject bill = Fixtures.load("cadm_nominatebill", pk);
        assertEquals("3", bill.getString("appointstatus"));
        assertEquals("3", bill.getString("nominatestatus"));
        assertEquals("F", bill.getString("billstatus"));
        assertEquals("post withdrawn", bill.getString("terminationidea"));
        // The publicity row moves to pubstatus 70 and the triggered task to terminated.
        assertEquals("70", InMemoryStore.query("cadm_publicity", null, null).get(0).getString("pubstatus"));
        DynamicObject endedTask = Fixtures.load("hrcs_activityins", task.getPkValue());
        assertEquals("terminated", endedTask.getString("taskstatus"));
        assertEquals("post withdrawn", endedTask.getString("opinion"));
        // Exactly two cadm_stop messages are expected for the one terminated bill.
        assertEquals(2, Fixtures.rows("wf_msg_message", "templatenumber", "cadm_stop").size());
        // The open view's own data entity is updated too, not only the stored row.
        assertEquals("3", view.getModel().getDataEntity().getString("appointstatus"));
    }

    @Test
    public void terminateRefusesADraft() {
        NominateSeed seed = new NominateSeed();
        FormView view = seed.newBill();
        view.invokeOperation("save");
        view.invokeOperation("terminate");
        // For a draft no termination dialog opens; the refusal comes back as an operation result
        // shown on the view, and appointstatus stays 0.
        assertNull(view.getChildView("cadm_termination"));
        List<IOperateInfo> errors = view.getShownOperationResults().get(0).getAllErrorOrValidateInfo();
        assertEquals("只可终止【任免流程中】或【待重新提交】的单据", errors.get(0).getMessage());
        assertEquals("0", NominateSeed.bill(view).getString("appointstatus"));
    }

    @Test
    public void unsubmitFromScreenWithdrawsTriggeredActivity() {
        NominateSeed seed = new NominateSeed();
        FormView view = seed.submittedBill();
        Object pk = view.getModel().getDataEntity().getPkValue();
        DynamicObject task = NominateSeed.trigger(pk, "cadm_publicity");

        // Unsubmit first raises a confirm with callback id unsubmit, and only the Yes answer
        // carries it out.
        view.invokeOperation("unsubmit");
        assertEquals("unsubmit", view.getLastConfirm().getCallBackId());
        view.answerConfirm(MessageBoxResult.Yes);

        DynamicObject bill = Fixtures.load("cadm_nominatebill", pk);
        assertEquals("0", bill.getString("appointstatus"));
        assertEquals("1", bill.getString("nominatestatus"));
        assertEquals("A", bill.getString("billstatus"));
        // Withdrawal resets the activity bills rather than removing them: publicity to -1, the
        // audit bill to 0, and the task to terminated.
        assertEquals("-1", InMemoryStore.query("cadm_publicity", null, null).get(0).getString("pubstatus"));
        assertEquals("0", InMemoryStore.query("cadm_appointaudit", null, null).get(0).getString("appoauditstatus"));
        assertEquals("terminated", Fixtures.load("hrcs_activityins", task.getPkValue()).getString("taskstatus"));
        assertEquals(1, Fixtures.rows("wf_msg_message", "templatenumber", "cadm_cx").size());
        // With the bill back in status A, the screen hides its unsubmit button.
        assertFalse(view.isVisible("bar_unsubmit"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unsubmitFromListSkipsBillsNotInAppointment() {
        NominateSeed seed = new NominateSeed();
        Object submitted = seed.submittedBill().getModel().getDataEntity().getPkValue();
        FormView draft = seed.newBill();
        draft.invokeOperation("save");
        Object draftPk = draft.getModel().getDataEntity().getPkValue();

        ListView list = FormRunner.openList("cadm_nominatebill");
        list.selectRows(submitted, draftPk);
        list.invokeOperation("unsubmit");
        // The confirm page is the last child view the list opened; its data lists each selected
        // bill, and the draft's row is marked 否 with the reason checked here.
        FormView confirmPage = list.getLastChildView();
        List<Map<String, Object>> rows = (List<Map<String, Object>>) confirmPage.getFormShowParameter().getCustomParam("data");
        assertEquals("只可撤销任命流程中，提名完成且下一环节未提交的单据。", rows.stream()
                .filter(row -> "否".equals(row.get("isoperable"))).findFirst().get().get("cannotoperatereason"));
        // Opening the confirm page changes nothing yet; the submitted bill keeps appointstatus 1
        // until the page returns iscofirm true.
        assertEquals("1", Fixtures.load("cadm_nominatebill", submitted).getString("appointstatus"));
        confirmPage.returnDataToParent(Collections.singletonMap("iscofirm", Boolean.TRUE));
        confirmPage.close();

        // After confirming, the submitted bill's nominatestatus is 1 and the skipped draft keeps
        // 0.
        assertEquals("1", Fixtures.load("cadm_nominatebill", submitted).getString("nominatestatus"));
        assertEquals("0", Fixtures.load("cadm_nominatebill", draftPk).getString("nominatestatus"));
    }
}
