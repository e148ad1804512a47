/*
 * Seeds an arranged examination through ExamineSeed, switches RequestContext to the member or the
 * admin, and checks the task list, the task screen opened by link, and save and submit called on
 * the screen or straight through OperationServiceHelper. Whether the task was started decides
 * whether it is listed and can be saved. Being one of its handlers decides whether it opens and
 * can be submitted.
 */
package kd.tdc.cadm.formplugin.web.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Rate;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

import org.junit.Test;

/** The co-operation task screen and list and its save/submit rules. */
public class ExamineCoopBillTest {

    /**
     * A started task is listed once for the member and opens in edit mode showing the plan's
     * attachment. It refuses submit until the item is rated. After submit it holds the score, the
     * result, status "20", the member as handler and the days taken, and the bill's ratio rises to
     * "100%".
     */
    @Test
    public void memberRatesAndSubmits() {
        ExamineSeed s = ExamineSeed.create();
        s.arranged(true);
        long coopId = ExamineSeed.latestCoop().getLong("id");
        // The attachment is stored against the plan's id and the panel key attachmentpanelap; the
        // task screen's examplanpanel then lists it.
        Fixtures.save("bos_attachment", "entitynum", "cadm_examplan", "pkid", s.plan.getString("id"),
                "attkey", "attachmentpanelap", "name", "guide.pdf");
        // Moving the start back by 2 × 86,400,000 ms (two days) is what makes cooptaketime come
        // out as 2.0 after the submit.
        Fixtures.update("cadm_examinecooperate", coopId, "starttime", new Date(System.currentTimeMillis() - 2 * 86400000L));
        RequestContext.set(ExamineSeed.MEMBER_ID, "Member", s.org.getLong("id"));
        assertEquals(1, FormRunner.openList("cadm_examinecooperate").getRows().size());

        FormView coop = Fixtures.openLink("cadm_examinecooperate", coopId);
        assertEquals(OperationStatus.EDIT, coop.getStatus());
        assertEquals("考察协作-Zhang", coop.getFormShowParameter().getCaption());
        assertEquals("guide.pdf", ((AttachmentPanel) coop.getControl("examplanpanel")).getAttachmentData().get(0).get("name"));
        // an item left unrated holds the submit back
        assertNull(coop.invokeOperation("submit"));
        assertEquals("存在未评分的考察项，请评分后再提交", coop.getTipNotifications().get(0));
        // Each exam item has its own rate control keyed rateap-<item id>; a rating of 4 is stored
        // as that item row's score.
        Rate rate = coop.getControl("rateap-" + s.item.getLong("id"));
        rate.rate(4);
        coop.getModel().setValue("coopresult", "Good");
        assertTrue(coop.invokeOperation("submit").isSuccess());
        DynamicObject stored = Fixtures.load("cadm_examinecooperate", coopId);
        assertEquals(4, stored.getDynamicObjectCollection("entryentity").get(0).getInt("score"));
        assertEquals("Good", stored.getString("coopresult"));
        // completed by the member after two days, counted in the examination's ratio
        assertEquals("20", stored.getString("coopstatus"));
        assertEquals(ExamineSeed.MEMBER_ID, stored.getLong("handler.id"));
        // compareTo ignores scale, so a stored 2 or 2.00 also passes.
        assertEquals(0, new BigDecimal("2.0").compareTo(stored.getBigDecimal("cooptaketime")));
        assertEquals("100%", Fixtures.load("cadm_examinebill", s.examineId).getString("examcoopratio"));
    }

    /**
     * A task arranged but not started is hidden from the member's list and refused on save. The
     * admin, who is not a handler, is cancelled on open and refused on submit.
     */
    @Test
    public void onlyHandlersOfStartedTasksSave() {
        ExamineSeed s = ExamineSeed.create();
        s.arranged(false);
        long coopId = ExamineSeed.latestCoop().getLong("id");
        RequestContext.set(ExamineSeed.MEMBER_ID, "Member", s.org.getLong("id"));
        // a task not started yet is neither listed nor saved
        assertEquals(0, FormRunner.openList("cadm_examinecooperate").getRows().size());
        // The save runs with no option; the status refusal is the first error reported.
        OperationResult notStarted = OperationServiceHelper.executeOperate("save", "cadm_examinecooperate", new Object[] {coopId}, null);
        assertEquals("单据状态已改变，请手动刷新页面。", notStarted.getAllErrorOrValidateInfo().get(0).getMessage());

        RequestContext.set(Fixtures.USER_ID, "Admin", s.org.getLong("id"));
        FormView notHandler = Fixtures.openLink("cadm_examinecooperate", coopId);
        assertTrue(notHandler.isCancelled());
        assertEquals("您不是当前单据的处理人，无法访问该单据", notHandler.getCancelMessage());
        OperationResult other = OperationServiceHelper.executeOperate("submit", "cadm_examinecooperate", new Object[] {coopId}, null);
        assertFalse(other.isSuccess());
        // The handler message is the second error, so another error comes first for this unstarted
        // task.
        assertEquals("您不是当前单据的处理人，无法操作该单据。", other.getAllErrorOrValidateInfo().get(1).getMessage());
    }
}
