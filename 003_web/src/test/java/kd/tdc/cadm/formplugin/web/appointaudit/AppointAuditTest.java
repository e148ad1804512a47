/*
 * Drives the cadm_appointaudit bill through FormRunner views: the handler opens it, submits it and
 * rejects it with a reason. The guards cancel the page for a non-handler or an unknown id, and
 * refuse a reject once the stored status has moved on. A third test saves and changes a
 * cadm_auditscheme, checking its required audit items and its effective date.
 */
package kd.tdc.cadm.formplugin.web.appointaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class AppointAuditTest {

    /**
     * Reloads the bill from the store, so assertions see what the operations persisted rather than
     * the view's model.
     */
    private static DynamicObject stored(DynamicObject bill) {
        return Fixtures.load("cadm_appointaudit", bill.getPkValue());
    }

    /**
     * The reason travels as the textedittitle option variable; the submit-and-reject test expects
     * it back as the task's opinion.
     */
    private static OperationResult reject(FormView view, String reason) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("textedittitle", reason);
        return view.invokeOperation("reject", option);
    }

    /** The handler opens the audit bill, submits it, and can send it back to the previous step. */
    @Test
    public void auditScreenSubmitAndReject() {
        Fixtures.reset();
        DynamicObject bill = Fixtures.activityBill("cadm_appointaudit", Fixtures.submittedNomination("ann"));
        FormView view = FormRunner.openForm("cadm_appointaudit", bill.getPkValue());
        assertEquals("资格审查-ann", view.getFormShowParameter().getCaption());
        // A second view opened before the submit; its own submit must fail once the bill has moved
        // past the state it loaded.
        FormView stale = FormRunner.openForm("cadm_appointaudit", bill.getPkValue());

        assertTrue(view.invokeOperation("submit").isSuccess());
        assertEquals("B", stored(bill).getString("billstatus"));
        assertEquals("20", stored(bill).getString("appoauditstatus"));
        assertEquals("consented", Fixtures.task(bill).getString("taskstatus"));
        assertFalse(stale.invokeOperation("submit").isSuccess());
        // Index 0 is the submit itself, so the refresh is the view's next operation after it.
        assertEquals("refresh", view.getInvokedOperations().get(1).getOperateKey());

        assertTrue(reject(view, "documents missing").isSuccess());
        assertEquals("0", stored(bill).getString("appoauditstatus"));
        DynamicObject task = Fixtures.task(bill);
        assertEquals("rejected", task.getString("taskstatus"));
        assertEquals("documents missing", task.getString("opinion"));
    }

    /** Only the bill's handler opens it, and a bill changed since the page loaded is not rejected. */
    @Test
    public void auditBillGuards() {
        Fixtures.reset();
        DynamicObject bill = Fixtures.activityBill("cadm_appointaudit", Fixtures.submittedNomination("ann"));
        FormView view = FormRunner.openForm("cadm_appointaudit", bill.getPkValue());
        // Switches the request's user to 2002 and keeps the org, so the next open comes from
        // someone who is not the bill's handler.
        RequestContext.set(2002L, "Other", RequestContext.get().getOrgId());
        FormView other = FormRunner.openForm("cadm_appointaudit", bill.getPkValue());
        assertTrue(other.isCancelled());
        assertEquals("您不是当前单据的处理人，无法访问该单据", other.getCancelMessage());
        // With the user switched, opening id 1 is cancelled with the link-invalid message rather
        // than the handler message.
        assertEquals("当前单据状态发生变化，您的访问链接已失效", FormRunner.openForm("cadm_appointaudit", 1L).getCancelMessage());

        // Changes the stored status under the already open view, so its reject finds a different
        // state than it loaded, fails, and leaves the task pending.
        Fixtures.update("cadm_appointaudit", bill.getPkValue(), "appoauditstatus", "30");
        OperationResult result = reject(view, "late");
        assertFalse(result.isSuccess());
        assertEquals("单据状态已改变，请手动刷新页面。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("pending", Fixtures.task(bill).getString("taskstatus"));
    }

    /** An audit scheme needs its audit items; saved or changed without audit, it takes effect today (HisBsedDefaultOp). */
    @Test
    public void auditSchemeSave() {
        Fixtures.reset();
        DynamicObject item = Fixtures.save("cadm_audititem", "name", "Integrity", "number", "A01");
        FormView view = FormRunner.openForm("cadm_auditscheme");
        view.getModel().setValue("name", "Default");
        OperationResult result = view.invokeOperation("save");
        // With no audititem set, save is refused before anything is stored.
        assertEquals("请填写\"核查项目\"。", result.getAllErrorOrValidateInfo().get(0).getMessage());

        view.getModel().setValue("audititem", new Object[] {item.getPkValue()});
        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject scheme = Fixtures.load("cadm_auditscheme", view.getModel().getDataEntity().getPkValue());
        assertEquals("Default", scheme.getString("name"));
        // bsed was never set on the form, so the first save stores today's date truncated to the
        // day.
        assertEquals(HRDateTimeUtils.truncateDate(new java.util.Date()), scheme.getDate("bsed"));

        view.getModel().setValue("name", "Revised");
        // Moving bsed to the epoch before a change without audit has no effect: the stored bsed
        // stays the first save's date, while the name change is kept.
        view.getModel().setValue("bsed", new java.util.Date(0L));
        assertTrue(view.invokeOperation("confirmchangenoaudit").isSuccess());
        DynamicObject changed = Fixtures.load("cadm_auditscheme", scheme.getPkValue());
        assertEquals("Revised", changed.getString("name"));
        assertEquals(scheme.getDate("bsed"), changed.getDate("bsed"));
    }
}
