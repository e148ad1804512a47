package kd.tdc.cadm.formplugin.web.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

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

/** The co-operation task screen and list (J30) and its save/submit rules (J31). */
public class ExamineCoopBillTest {

    /** An examination arranged on the examine bill screen; returns its co-operation task's id. */
    private static long arranged(ExamineSeed s, boolean startCoop) {
        FormView examine = FormRunner.openForm("cadm_examinebill", s.examineId);
        s.arrange(examine, Collections.emptyMap());
        if (startCoop) {
            examine.invokeOperation("donothing_start_coop");
        }
        return ExamineSeed.rows("cadm_examinecooperate").get(0).getLong("id");
    }

    private static FormView openLink(long coopId) {
        Map<String, Object> params = new HashMap<>();
        params.put("formPkId", String.valueOf(coopId));
        return FormRunner.openForm("cadm_examinecooperate", null, null, params);
    }

    @Test
    public void memberRatesAndSubmits() {
        ExamineSeed s = ExamineSeed.create();
        long coopId = arranged(s, true);
        Fixtures.save("bos_attachment", "entitynum", "cadm_examplan", "pkid", s.plan.getString("id"),
                "attkey", "attachmentpanelap", "name", "guide.pdf");
        RequestContext.set(ExamineSeed.MEMBER_ID, "Member", s.org.getLong("id"));
        assertEquals(1, FormRunner.openList("cadm_examinecooperate").getRows().size());

        FormView coop = openLink(coopId);
        assertEquals(OperationStatus.EDIT, coop.getStatus());
        assertEquals("考察协作-Zhang", coop.getFormShowParameter().getCaption());
        assertEquals("guide.pdf", ((AttachmentPanel) coop.getControl("examplanpanel")).getAttachmentData().get(0).get("name"));
        Rate rate = coop.getControl("rateap-" + s.item.getLong("id"));
        rate.rate(4);
        coop.getModel().setValue("coopresult", "Good");
        assertTrue(coop.invokeOperation("submit").isSuccess());
        DynamicObject stored = Fixtures.load("cadm_examinecooperate", coopId);
        assertEquals(4, stored.getDynamicObjectCollection("entryentity").get(0).getInt("score"));
        assertEquals("Good", stored.getString("coopresult"));
    }

    @Test
    public void onlyHandlersOfStartedTasksSave() {
        ExamineSeed s = ExamineSeed.create();
        long coopId = arranged(s, false);
        RequestContext.set(ExamineSeed.MEMBER_ID, "Member", s.org.getLong("id"));
        // a task not started yet is neither listed nor saved
        assertEquals(0, FormRunner.openList("cadm_examinecooperate").getRows().size());
        OperationResult notStarted = OperationServiceHelper.executeOperate("save", "cadm_examinecooperate", new Object[] {coopId}, null);
        assertEquals("单据状态已改变，请手动刷新页面。", notStarted.getAllErrorOrValidateInfo().get(0).getMessage());

        RequestContext.set(Fixtures.USER_ID, "Admin", s.org.getLong("id"));
        FormView notHandler = openLink(coopId);
        assertTrue(notHandler.isCancelled());
        assertEquals("您不是当前单据的处理人，无法访问该单据", notHandler.getCancelMessage());
        OperationResult other = OperationServiceHelper.executeOperate("submit", "cadm_examinecooperate", new Object[] {coopId}, null);
        assertFalse(other.isSuccess());
        assertEquals("您不是当前单据的处理人，无法操作该单据。", other.getAllErrorOrValidateInfo().get(1).getMessage());
    }
}
