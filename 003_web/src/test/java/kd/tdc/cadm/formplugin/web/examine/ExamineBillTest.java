/*
 * Each test builds a fresh ExamineSeed, sets the current user on RequestContext, opens the bill
 * through FormRunner, and drives operations, confirm boxes and dialog returns. It then reloads the
 * bill, its arrangement history rows and its co-operation tasks through Fixtures to check statuses
 * and the ids linking them. The user must be set before a view is opened, because the open runs
 * the handler check. Message checks index into Fixtures.messages(), whose entries read as the
 * template number followed by the receiver's user id in brackets.
 */
package kd.tdc.cadm.formplugin.web.examine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

import org.junit.Test;

/** The examine bill screen and its operations: start examination, co-operation tasks, submit. */
public class ExamineBillTest {

    /**
     * Builds the interviewee map the start-examination dialog hands back, keyed by "Morals", the
     * name ExamineSeed gives its only item group. With no ids the key maps to an empty list, which
     * is not the same as the empty map that arranged() passes.
     */
    private static Map<String, List<Long>> interviewees(Long... userIds) {
        Map<String, List<Long>> map = new HashMap<>();
        map.put("Morals", Arrays.asList(userIds));
        return map;
    }

    /**
     * Covers three gates: opening as a user who is not a handler is cancelled, a start whose plan
     * no longer matches the rule engine opens no dialog, and a bill whose stored status is set
     * back to "10" can no longer be opened.
     */
    @Test
    public void openingAndPlanMatchGates() {
        ExamineSeed s = ExamineSeed.create();
        // The member is the plan's co-operation handler (see the next test), but opening the bill
        // itself as the member is cancelled with the not-the-handler message.
        RequestContext.set(ExamineSeed.MEMBER_ID, "Member", s.org.getLong("id"));
        FormView other = FormRunner.openForm("cadm_examinebill", s.examineId);
        assertTrue(other.isCancelled());
        assertEquals("您不是当前单据的处理人，无法访问该单据", other.getCancelMessage());

        // Only the user changes back to the admin; the org stays the seed's org, so this open
        // passes the handler check.
        RequestContext.set(Fixtures.USER_ID, "Admin", s.org.getLong("id"));
        // the rule engine matches a probation-examination plan only
        Fixtures.update("cadm_examplan", s.plan.getPkValue(), "examtype", "20");
        FormView view = FormRunner.openForm("cadm_examinebill", s.examineId);
        assertEquals("考察记录-Zhang", view.getFormShowParameter().getCaption());
        // The start reports exactly one error and creates no cadm_startexam child view, so nothing
        // can be arranged.
        view.invokeOperation("donothing_startexam");
        assertEquals(Collections.singletonList("未匹配到可用的考察方案，请检查考察方案或规则策略是否配置正确。"), view.getErrorNotifications());
        assertNull(view.getChildView("cadm_startexam"));

        // The status is changed in the store after the earlier views were opened, so only a view
        // opened from now on sees the stale-link cancel message.
        Fixtures.update("cadm_examinebill", s.examineId, "examinestatus", "10");
        FormView notTriggered = FormRunner.openForm("cadm_examinebill", s.examineId);
        assertEquals("当前单据状态发生变化，您的访问链接已失效", notTriggered.getCancelMessage());
    }

    /**
     * Traces one arrangement. The bill goes to "30" and points at the seed's plan, and one history
     * row in status "10" becomes latestarrangerecord. A task in status "0" is created from the
     * plan with the member as handler, interviewee 3003, and the item remark that
     * ExamineSeed.create() added to the plan.
     */
    @Test
    public void startExaminationArrangesCoopsFromPlan() {
        ExamineSeed s = ExamineSeed.create();
        FormView view = FormRunner.openForm("cadm_examinebill", s.examineId);
        // Picks the seed's plan with the single interviewee 3003 in the start dialog.
        s.arrange(view, interviewees(3003L));

        DynamicObject bill = Fixtures.load("cadm_examinebill", s.examineId);
        assertEquals("30", bill.getString("examinestatus"));
        assertEquals(s.plan.getLong("id"), bill.getLong("examplan.id"));
        // At this point the bill has had only one arrangement, so the first history row for its id
        // is that arrangement.
        DynamicObject his = Fixtures.rows("cadm_examinehis", "examinebillid", s.examineId).get(0);
        assertEquals("10", his.getString("status"));
        assertEquals(his.getLong("id"), bill.getLong("latestarrangerecord"));
        DynamicObject coop = ExamineSeed.latestCoop();
        assertEquals("0", coop.getString("coopstatus"));
        assertEquals(his.getLong("id"), coop.getLong("examarrrecordid"));
        assertEquals(ExamineSeed.MEMBER_ID, coop.getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(3003L, coop.getDynamicObjectCollection("interviewee").get(0).getLong("fbasedataid_id"));
        DynamicObject itemRow = coop.getDynamicObjectCollection("entryentity").get(0);
        assertEquals(s.item.getLong("id"), itemRow.getLong("examitem.id"));
        assertEquals("Five stars: excellent", itemRow.getString("itemremark"));
        // the screen shows the task in its row and in its own tab
        assertEquals(coop.getLong("id"), view.getModel().getEntryEntity("entryentity").get(0).getLong("examinecoop.id"));
        assertEquals(coop.getPkValue(), ((BillShowParameter) view.getChildView("cadm_examcoop_embed").getFormShowParameter()).getPkId());

        // arranging again once a task is started discards it and the old arrangement
        view.invokeOperation("donothing_start_coop");
        // The id comes from the task loaded before the second arrange, because latestCoop()
        // returns the new task once the second arrange has run.
        long startedId = coop.getLong("id");
        // The second arrange, with an empty interviewee list, opens the dialog flagged
        // isRestartExamCoop and closes the started task ("40"). It sends cadm_closeexam to the
        // member, sets the old history row to "20", and creates a new task in "0" linked to the
        // new latest arrangement.
        s.arrange(view, interviewees());
        assertEquals(Boolean.TRUE, view.getChildView("cadm_startexam").getFormShowParameter().getCustomParam("isRestartExamCoop"));
        assertEquals("40", Fixtures.load("cadm_examinecooperate", startedId).getString("coopstatus"));
        // Index 1, because starting the task just before already sent cadm_startexam to the member
        // as the first message.
        assertEquals("cadm_closeexam[2002]", Fixtures.messages().get(1));
        assertEquals("20", Fixtures.load("cadm_examinehis", his.getPkValue()).getString("status"));
        assertEquals("0", ExamineSeed.latestCoop().getString("coopstatus"));
        assertEquals(ExamineSeed.latestCoop().getLong("examarrrecordid"), Fixtures.load("cadm_examinebill", s.examineId).getLong("latestarrangerecord"));
    }

    /**
     * Starting sets status "10" and a start time while the bill's ratio stays "0%". Urging sets
     * isurge. A confirmed restart closes the task as "40", clears its islatest, and clones it into
     * a new started task with no score. Start, urge and restart each send one message to the
     * member, in that order.
     */
    @Test
    public void startUrgeAndRestartCoop() {
        ExamineSeed s = ExamineSeed.create();
        FormView view = s.arranged(true);
        long coopId = ExamineSeed.latestCoop().getLong("id");
        DynamicObject coop = Fixtures.load("cadm_examinecooperate", coopId);
        assertEquals("10", coop.getString("coopstatus"));
        assertTrue(coop.getDate("starttime") != null);
        assertEquals("0%", Fixtures.load("cadm_examinebill", s.examineId).getString("examcoopratio"));
        // a started task can be urged and restarted, no longer started
        EntryGrid grid = view.getControl("entryentity");
        List<OperationColItem> items = Arrays.asList(new OperationColItem("donothing_urge"), new OperationColItem("donothing_start_coop"));
        grid.firePackageData(view.getControl("operationcolumnap"), view.getModel().getEntryEntity("entryentity").get(0), 0, items);
        assertTrue(items.get(0).isVisible());
        assertFalse(items.get(1).isVisible());

        view.invokeOperation("donothing_urge");
        assertTrue(Fixtures.load("cadm_examinecooperate", coopId).getBoolean("isurge"));

        // The restart asks for confirmation, which is answered Yes here before anything is read
        // back.
        view.invokeOperation("donothing_restart_coop");
        view.answerConfirm("donothing_restart_coop", MessageBoxResult.Yes);
        DynamicObject old = Fixtures.load("cadm_examinecooperate", coopId);
        assertEquals("40", old.getString("coopstatus"));
        assertFalse(old.getBoolean("islatest"));
        DynamicObject clone = ExamineSeed.latestCoop();
        assertTrue(clone.getLong("id") != coopId);
        assertEquals("10", clone.getString("coopstatus"));
        assertNull(clone.getDynamicObjectCollection("entryentity").get(0).get("score"));
        assertEquals(Arrays.asList("cadm_startexam[2002]", "cadm_urgeexam[2002]", "cadm_startexam[2002]"), Fixtures.messages());
        // The third message's content url ends in formPkId=<id>. Stripping everything up to that
        // key leaves the clone's id, so the restart message points at the new task and not the
        // closed one.
        assertEquals(clone.getString("id"), Fixtures.rows("wf_msg_message").get(2).getString("contenturl").replaceAll(".*formPkId=", ""));
    }

    /**
     * Adjusting row 0 to handlers 2002 and 3003, with no interviewees, rewrites the latest task's
     * handlers and sends cadm_startexam to 3003 as the second message. The history button then
     * opens the dynamic history view with the bill id as its id param.
     */
    @Test
    public void adjustPersonsAndShowHistory() {
        ExamineSeed s = ExamineSeed.create();
        FormView view = s.arranged(true);

        view.invokeOperation("adjust_person");
        FormView dialog = view.getChildView("cadm_examadjustperson");
        // Handlers go back as rows whose fbasedataid is a user id; currentRowIndex picks the grid
        // row whose task is adjusted.
        DynamicObjectCollection handlers = new DynamicObjectCollection();
        for (long userId : new long[] {ExamineSeed.MEMBER_ID, 3003L}) {
            DynamicObject handler = new DynamicObject();
            handler.set("fbasedataid", userId);
            handlers.add(handler);
        }
        Map<String, Object> adjusted = new HashMap<>();
        adjusted.put("currentRowIndex", 0);
        adjusted.put("coophandler", handlers);
        adjusted.put("interviewee", new DynamicObjectCollection());
        dialog.returnDataToParent(adjusted);
        dialog.close();
        assertEquals(2, ExamineSeed.latestCoop().getDynamicObjectCollection("coophandler").size());
        assertEquals("cadm_startexam[3003]", Fixtures.messages().get(1));
        assertEquals(Collections.singletonList("操作成功。"), view.getSuccessNotifications());

        view.invokeOperation("showexamhistory");
        // The cast makes assertEquals use its Object overload, so the boxed id is compared with
        // the param by equals.
        assertEquals((Object) s.examineId, view.getChildView("cadm_examinehisdynamic").getFormShowParameter().getCustomParam("id"));
    }

    /**
     * Submitting while a started task is unsubmitted first asks for confirmation. After Yes the
     * bill goes to "40" with the admin as submit handler and an examine time, and the open task
     * goes to "30". The member gets cadm_finishexam, and the bill's workflow task is consented.
     */
    @Test
    public void submitClosesUnhandledCoopsAndConsentsTask() {
        ExamineSeed s = ExamineSeed.create();
        FormView view = s.arranged(true);
        long coopId = ExamineSeed.latestCoop().getLong("id");

        // before_submit raises the confirm box; the answer below carries no operation key and
        // answers that last confirm.
        view.invokeOperation("before_submit");
        assertEquals("存在未提交的考察协作待办，提交后未完成的考察协作将关闭，是否确认要提交考察？", view.getLastConfirm().getMessage());
        view.answerConfirm(MessageBoxResult.Yes);
        DynamicObject bill = Fixtures.load("cadm_examinebill", s.examineId);
        assertEquals("40", bill.getString("examinestatus"));
        assertEquals(Fixtures.USER_ID, bill.getLong("subhandler.id"));
        assertTrue(bill.getDate("examinetime") != null);
        assertEquals("30", Fixtures.load("cadm_examinecooperate", coopId).getString("coopstatus"));
        assertEquals("cadm_finishexam[2002]", Fixtures.messages().get(1));
        assertEquals("consented", Fixtures.load("hrcs_activityins", s.taskId).getString("taskstatus"));

        // a finished examination starts no task
        OperateOption option = OperateOption.create();
        // The operation takes the task kind and id from option variables, with the id as a string.
        // Calling it through OperationServiceHelper bypasses the screen, so the bill's status
        // check refuses it.
        option.setVariableValue("coop_type", "start_coop");
        option.setVariableValue("coopId", String.valueOf(coopId));
        OperationResult result = OperationServiceHelper.executeOperate("start_coop", "cadm_examinebill", new Object[] {s.examineId}, option);
        assertFalse(result.isSuccess());
        assertEquals("操作失败，因该考察记录单状态已更新，请先刷新页面。", result.getAllErrorOrValidateInfo().get(0).getMessage());
    }
}
