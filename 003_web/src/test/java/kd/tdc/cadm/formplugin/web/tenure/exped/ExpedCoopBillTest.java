/*
 * Drives one coop form of a started exped bill end to end as its member. The member opens it from
 * the message link, rates the seeded item and saves. The coop is then submitted once against a
 * status changed in the store and once against the restored status, and finally the link is
 * reopened by a user who is no member. ExpedSeed supplies the org, member, item and plan, and
 * ExpedBillTest supplies the started bill. RequestContext is switched between users mid-test, so
 * the order of steps matters.
 */
package kd.tdc.cadm.formplugin.web.tenure.exped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Rate;
import kd.bos.mvc.form.FormView;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class ExpedCoopBillTest {

    /**
     * The member opens the started coop from its message link, rates its item and saves;
     * a coop changed meanwhile is refused on submit, and a user who is no member cannot open it.
     */
    @Test
    public void memberRatesAndSavesCoop() {
        ExpedSeed s = ExpedSeed.create();
        FormView bill = ExpedBillTest.startedBill(s);
        ((EntryGrid) bill.getControl("entryentity")).selectRows(0);
        // The coop id comes from the same first entry row that was selected, so the link below
        // opens that row's coop.
        Object coopId = bill.getModel().getEntryEntity("entryentity").get(0).get("expedcoop.id");
        bill.invokeOperation("donothing_start_coop");

        // Makes the seeded member the current user in the seed's org, which is what lets the link
        // open the coop in edit status.
        RequestContext.set(ExpedSeed.MEMBER_ID, "Member", s.org.getLong("id"));
        FormView coop = Fixtures.openLink("cadm_expedcooperate", coopId);
        assertEquals(OperationStatus.EDIT, coop.getStatus());
        ((Rate) coop.getControl("rateap-" + s.item.getPkValue())).rate(4);
        coop.getModel().setValue("coopresult", "Pass");
        assertTrue(coop.invokeOperation("save").isSuccess());
        DynamicObject saved = Fixtures.load("cadm_expedcooperate", coopId);
        assertEquals("Pass", saved.getString("coopresult"));
        assertEquals(0, new BigDecimal(4).compareTo(saved.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("score")));

        // Setting coopstatus straight in the store makes the open form stale, so submit is refused
        // with the status-changed message. Restoring "10" lets it succeed, close the form and
        // store "20".
        Fixtures.update("cadm_expedcooperate", coopId, "coopstatus", "30");
        OperationResult result = coop.invokeOperation("submit");
        assertFalse(result.isSuccess());
        assertEquals("单据状态已改变，请手动刷新页面。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        Fixtures.update("cadm_expedcooperate", coopId, "coopstatus", "10");
        assertTrue(coop.invokeOperation("submit").isSuccess());
        assertTrue(coop.isClosed());
        assertEquals("20", Fixtures.load("cadm_expedcooperate", coopId).getString("coopstatus"));
        // The seed's plan has two rows, and the bill's ratio is expected to read 50% once this one
        // coop is submitted.
        assertEquals("50%", ExpedBillTest.ratio("cadm_expedbill", bill.getModel().getDataEntity().getPkValue()));
        assertEquals("提交成功。", ((FormView) coop.getParentView()).getSuccessNotifications().get(0));

        // Back as the admin, who is not the coop's member, opening the same link is cancelled with
        // a message.
        RequestContext.set(Fixtures.USER_ID, "Admin", s.org.getLong("id"));
        assertEquals("您不是当前单据的处理人，无法访问该单据。", Fixtures.openLink("cadm_expedcooperate", coopId).getCancelMessage());
    }
}
