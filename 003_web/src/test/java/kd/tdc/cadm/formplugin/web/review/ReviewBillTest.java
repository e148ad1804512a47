/*
 * Tests the review round of a nomination. A review bill is raised with the current user as its
 * handler. Rounds are started from the list, from the bill screen, or directly through
 * ReviewBillApplicationService; then come urging, submitting the result, and the help bill each
 * reviewer receives. setUp empties the fixture store and saves a reviewer user, an open activity
 * instance and a submitted nomination that each review bill refers to. Effects are read back from
 * stored bills, their cooperation rows, the message rows in InMemoryStore and Fixtures.messages.
 */
package kd.tdc.cadm.formplugin.web.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.ReviewBillApplicationService;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** Review rounds: the review bill, its list and start window, and the co-operators' help bills. */
public class ReviewBillTest {
    /**
     * Id of the saved reviewer user; Fixtures.messages lists it as "[3003]" after a template
     * number.
     */
    private static final long REVIEWER_ID = 3003L;
    /**
     * Id of the activity instance saved as "open" in setUp and stored on each review bill as
     * instanceid; submitting the review result turns it to "consented".
     */
    private static final long INSTANCE_ID = 77L;
    /**
     * The refusal text used both as a notification and, after a bill number and colon, as the
     * per-bill error in batch results.
     */
    private static final String ONLY_UNDER_REVIEW = "只可对待评议、评议中状态的评议单发起评议。";

    private DynamicObject nominate;

    @Before
    public void setUp() {
        Fixtures.reset();
        Fixtures.save("bos_user", "id", REVIEWER_ID, "name", "Reviewer", "number", "r1");
        Fixtures.save("hrcs_activityins", "id", INSTANCE_ID, "taskstatus", "open");
        nominate = Fixtures.submittedNomination("Li");
    }

    /** A review bill as the nomination's workflow triggers it, the current user its handler. */
    private Object reviewBill(String billNo, String status) {
        // Every test starts from status "1", which is accepted for starting a round; status "4",
        // which submit leaves behind, is refused.
        return Fixtures.handledBill("cadm_reviewbill", nominate, "billno", billNo, "reviewstatus", status,
                "instanceid", INSTANCE_ID).getPkValue();
    }

    /** Starts a review round on the bill with these reviewers, as the start window does. */
    private static void startRound(Object billId, long... reviewerIds) {
        // Each reviewer is a row holding a loaded bos_user in fbasedataid, the same shape the
        // start window's reviewer field reads back as.
        DynamicObjectCollection reviewers = new DynamicObjectCollection();
        for (long reviewerId : reviewerIds) {
            reviewers.addNew().set("fbasedataid", Fixtures.load("bos_user", reviewerId));
        }
        // billId must be a Long, or the cast throws ClassCastException. The call goes around the
        // start window, so no notification is shown.
        ServiceFactory.getService(ReviewBillApplicationService.class).doReview(Collections.singletonList((Long) billId),
                reviewers, "Points", "Topic", new Date(), "Room 1");
    }

    private static DynamicObjectCollection coopRows(Object billId) {
        return Fixtures.load("cadm_reviewbill", billId).getDynamicObjectCollection("cooperateentry");
    }

    private static FormView startFromList(ListView list, Object... billIds) {
        list.selectRows(billIds);
        // The start window opens as the cadm_areview child only when every selected bill may start
        // a review; otherwise only an error notification appears.
        list.invokeOperation("donothing_areview_list");
        return list.getChildView("cadm_areview");
    }

    @Test
    public void startReviewFromListTwiceDiscardsTheFirstRound() {
        Object billId = reviewBill("PY-1", "1");
        ListView list = FormRunner.openList("cadm_reviewbill");
        FormView window = startFromList(list, billId);
        window.getModel().setValue("reviewer", new Object[] {REVIEWER_ID});
        window.getModel().setValue("reviewtopic", "Topic");
        window.invokeOperation("donothing_areview");

        assertTrue(window.isClosed());
        assertEquals(Collections.singletonList("发起评议成功。"), list.getSuccessNotifications());
        DynamicObject bill = Fixtures.load("cadm_reviewbill", billId);
        // Once a round starts, the bill moves from "1" to "2", and with no reviewer done the
        // completion rate reads "0%".
        assertEquals("2", bill.getString("reviewstatus"));
        assertEquals("0%", bill.getString("coopcomprate"));
        DynamicObject row = bill.getDynamicObjectCollection("cooperateentry").get(0);
        assertEquals("10", row.getString("coopstatus"));
        assertEquals(REVIEWER_ID, row.getLong("cooperater.id"));
        DynamicObject message = InMemoryStore.query("wf_msg_message", null, null).get(0);
        assertEquals("cadm_xz", message.getString("templatenumber"));
        // The message link opens the help bill with the cooperation row's pk as formPkId, so the
        // help bill and the cooperation row share one id.
        assertTrue(message.getString("contenturl").endsWith("formId=cadm_reviewhelpbill&formPkId=" + row.getPkValue()));

        // a second round: the window offers the current reviewers again, the first round's row is discarded
        window = startFromList(list, billId);
        // The reviewer field comes prefilled from the bill's current cooperation rows.
        assertEquals(REVIEWER_ID, ((DynamicObjectCollection) window.getModel().getValue("reviewer")).get(0).getLong("fbasedataid.id"));
        window.invokeOperation("donothing_areview");
        DynamicObjectCollection rows = coopRows(billId);
        // The first round's row is kept with status "40" and the new row is appended with "10".
        // Messages add a cadm_bh to the reviewer for the discarded round before the new cadm_xz.
        // The history rows, read by createtime, record "20" then "10".
        assertEquals(Arrays.asList("40", "10"), rows.stream().map(r -> r.getString("coopstatus")).collect(Collectors.toList()));
        assertEquals(Arrays.asList("cadm_xz[3003]", "cadm_bh[3003]", "cadm_xz[3003]"), Fixtures.messages());
        assertEquals(Arrays.asList("20", "10"), InMemoryStore.query("cadm_reviewhis", null, "createtime").stream()
                .map(h -> h.getString("status")).collect(Collectors.toList()));
    }

    @Test
    public void startReviewRefusesOrReportsBillsNotUnderReview() {
        Object first = reviewBill("PY-1", "1");
        Object second = reviewBill("PY-2", "1");
        ListView list = FormRunner.openList("cadm_reviewbill");
        FormView window = startFromList(list, first, second);
        window.getModel().setValue("reviewer", new Object[] {REVIEWER_ID});
        // the second bill's result is submitted while the window is open
        Fixtures.update("cadm_reviewbill", second, "reviewstatus", "4");
        window.invokeOperation("donothing_areview");

        OperationResult shown = list.getShownOperationResults().get(0);
        // A batch with failures reports a count summary (2 bills, 1 succeeded, 1 failed) and one
        // error per failed bill, prefixed with its bill number.
        assertEquals("共2条单据，发起评议操作成功1条，失败1条", shown.getMessage());
        assertEquals("PY-2:" + ONLY_UNDER_REVIEW, shown.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals(1, coopRows(first).size());
        assertEquals(0, coopRows(second).size());

        // with a bill no longer under review in the selection, the window does not open
        int windows = list.getChildViews().size();
        startFromList(list, first, second);
        assertEquals(Collections.singletonList(ONLY_UNDER_REVIEW), list.getErrorNotifications());
        assertEquals(windows, list.getChildViews().size());
    }

    @Test
    public void reviewScreenShowsTheRoundAndUrgesOnceIn30Minutes() {
        Object billId = reviewBill("PY-1", "1");
        startRound(billId, REVIEWER_ID);
        FormView view = FormRunner.openForm("cadm_reviewbill", billId);
        // coopershowentry mirrors the cooperation rows for display; an open row with status "10"
        // shows the urge link.
        assertEquals("10", view.getModel().getEntryRowEntity("coopershowentry", 0).getString("coopstatusshow"));
        assertTrue(view.isVisible("urgeshow"));

        EntryGrid grid = view.getControl("coopershowentry");
        // The first urge sends cadm_cb to the row's reviewer and stamps sendtime on the
        // cooperation row; the repeat click below is measured against that time.
        grid.fireHyperLinkClick("urgeshow", 0);
        assertEquals(Collections.singletonList("催办成功。"), view.getSuccessNotifications());
        DynamicObject urge = InMemoryStore.query("wf_msg_message", null, null).get(1);
        assertEquals("cadm_cb", urge.getString("templatenumber"));
        assertEquals("[" + REVIEWER_ID + "]", urge.getString("userids"));
        assertNotNull(coopRows(billId).get(0).getDate("sendtime"));
        // A second click within 30 minutes of sendtime only shows a tip, and the message count
        // stays at 2: the round's cadm_xz and one cadm_cb.
        grid.fireHyperLinkClick("urgeshow", 0);
        assertTrue(view.getMessages().toString(), view.getTipNotifications().get(0).startsWith("该协办已发送过催办消息，再次发送请等待"));
        assertEquals(2, Fixtures.messages().size());

        // a new round from the screen offers the current reviewers
        view.invokeOperation("donothing_areview");
        FormView window = view.getChildView("cadm_areview");
        assertEquals(REVIEWER_ID, ((DynamicObjectCollection) window.getModel().getValue("reviewer")).get(0).getLong("fbasedataid.id"));
        window.invokeOperation("donothing_areview");
        assertEquals("发起评议成功。", view.getSuccessNotifications().get(1));

        // only a handler opens the bill
        RequestContext.set(REVIEWER_ID, "Reviewer", RequestContext.get().getOrgId());
        FormView other = FormRunner.openForm("cadm_reviewbill", billId);
        assertEquals("您不是当前单据的处理人，无法访问该单据。", other.getCancelMessage());
    }

    @Test
    public void submitResultTerminatesOpenCooperationAndConsentsTheTask() {
        Object billId = reviewBill("PY-1", "1");
        startRound(billId, REVIEWER_ID);
        FormView view = FormRunner.openForm("cadm_reviewbill", billId);
        // Submit succeeds while the round still has an open cooperation row.
        assertTrue(view.invokeOperation("submit").isSuccess());

        DynamicObject bill = Fixtures.load("cadm_reviewbill", billId);
        assertEquals("4", bill.getString("reviewstatus"));
        assertNotNull(bill.getDate("revdealtime"));
        // The open cooperation row goes to "30". The reviewer also receives cadm_pytj after the
        // round's cadm_xz, and the activity instance becomes "consented".
        assertEquals("30", bill.getDynamicObjectCollection("cooperateentry").get(0).getString("coopstatus"));
        assertEquals(Arrays.asList("cadm_xz[3003]", "cadm_pytj[3003]"), Fixtures.messages());
        assertEquals("consented", Fixtures.load("hrcs_activityins", INSTANCE_ID).getString("taskstatus"));
    }

    @Test
    public void helpBillSubmitCountsTowardsTheReviewRates() {
        Object billId = reviewBill("PY-1", "1");
        // Two reviewers, the second being the current user. Row 0's help bill is handled below,
        // and row 1 stays open until the stale-page check at the end.
        startRound(billId, REVIEWER_ID, Fixtures.USER_ID);
        Object helpId = coopRows(billId).get(0).getPkValue();
        // opened from the message link
        FormView help = Fixtures.openLink("cadm_reviewhelpbill", helpId);
        assertEquals("评议协作-Li", help.getFormShowParameter().getCaption());
        assertEquals("Topic", help.getModel().getValue("reviewtopic"));
        // revresult "1" is counted as agree in the statistic below ("同意 1").
        help.getModel().setValue("revresult", "1");
        help.getModel().setValue("revcomment", "Fit");
        assertTrue(help.invokeOperation("submit").isSuccess());

        DynamicObject bill = Fixtures.load("cadm_reviewbill", billId);
        DynamicObject row = bill.getDynamicObjectCollection("cooperateentry").get(0);
        assertEquals("20", row.getString("coopstatus"));
        assertEquals("Fit", row.getString("revcomment"));
        // Worked rates: one of two cooperation rows done gives 50% completion, and the only
        // submitted result agrees, giving a 100% pass rate.
        assertEquals("50%", bill.getString("coopcomprate"));
        assertEquals("100%", bill.getString("reviewpassrate"));
        FormView review = FormRunner.openForm("cadm_reviewbill", billId);
        assertEquals("同意 1 不同意 0 缓议 0", review.getModel().getValue("statisticrate"));

        // a handled help bill opens read-only and can no longer be saved
        FormView again = FormRunner.openForm("cadm_reviewhelpbill", helpId);
        assertEquals(OperationStatus.VIEW, again.getStatus());
        assertFalse(again.isVisible("bar_submit"));
        OperationResult saved = again.invokeOperation("save");
        assertEquals("单据状态已改变，请手动刷新页面", saved.getAllErrorOrValidateInfo().get(0).getMessage());
        // The refused save of row 0's help bill leaves row 1 without a result.
        assertNull(Fixtures.load("cadm_reviewbill", billId).getDynamicObjectCollection("cooperateentry").get(1).get("revresult"));

        // a page opened before the review result was submitted no longer submits
        FormView stale = FormRunner.openForm("cadm_reviewhelpbill", coopRows(billId).get(1).getPkValue());
        assertTrue(FormRunner.openForm("cadm_reviewbill", billId).invokeOperation("submit").isSuccess());
        assertFalse(stale.invokeOperation("submit").isSuccess());
        assertEquals("30", coopRows(billId).get(1).getString("coopstatus"));
    }
}
