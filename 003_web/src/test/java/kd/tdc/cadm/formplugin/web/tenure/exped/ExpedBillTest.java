/*
 * Tests drive the probation examination bill through its form, list and dialogs, checking the
 * stored bill, the tenure, arrangement history, coops and sent messages. ExpedSeed supplies a
 * tenure, an org, a plan with two rows and a member id. newSavedBill opens a new bill the way the
 * tenure page would and saves it. startedBill then starts the examination by answering the plan
 * dialog through pickPlan. sent, ratio and last read back the latest message recipients, a stored
 * ratio and the latest notification.
 */
package kd.tdc.cadm.formplugin.web.tenure.exped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.EntryGrid;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class ExpedBillTest {

    /** The exped bill as TenureFormService.showExploreWindow opens it for a tenure; the user sets the org and saves. */
    static FormView newSavedBill(ExpedSeed s) {
        Map<String, Object> params = new HashMap<>();
        params.put("person", s.tenure.getLong("person.id"));
        params.put("tenure", s.tenure.getPkValue());
        // A null key and ADDNEW status, so the save creates the row; the params carry the person
        // and tenure ids.
        FormView view = FormRunner.openForm("cadm_expedbill", null, OperationStatus.ADDNEW, params);
        view.getModel().setValue("org", s.org);
        view.invokeOperation("save");
        return view;
    }

    /** Starts the examination: the plan match opens cadm_startexped, which returns the plan and interviewees. */
    static FormView startedBill(ExpedSeed s) {
        FormView view = newSavedBill(s);
        // The plan match opens cadm_startexped; pickPlan then stands in for the user.
        view.invokeOperation("donothing_startexped");
        // One interviewee group, "Conduct", holding only the current user's id.
        pickPlan(view.getChildView("cadm_startexped"), s, Collections.singletonMap("Conduct", Collections.singletonList(Fixtures.USER_ID)));
        return view;
    }

    /** The start dialog returns the seed's plan and these interviewees. */
    private static void pickPlan(FormView dialog, ExpedSeed s, Map<String, ?> interviewees) {
        // The returned map carries a success flag, the chosen plan id and the interviewee map.
        Map<String, Object> ret = new HashMap<>();
        ret.put("success", true);
        ret.put("expedplan", s.plan.getLong("id"));
        ret.put("interviewee", interviewees);
        // The data is set before close so that it reaches the parent when the dialog closes.
        dialog.returnDataToParent(ret);
        dialog.close();
    }

    static String sent(String template) {
        // Recipients of the newest message for the template, as a string such as "[id]"; null when
        // none was sent.
        List<DynamicObject> messages = Fixtures.rows("wf_msg_message", "templatenumber", template);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1).getString("userids");
    }

    static String ratio(String entity, Object pk) {
        return Fixtures.load(entity, pk).getString("expedcoopratio");
    }

    static String last(List<String> texts) {
        // Null on an empty list, so callers can compare without checking size.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** A new bill from a tenure saves as "to start" on bill and tenure; start offers the matched plan; history opens. */
    @Test
    public void newBillFromTenureSavesAndMatchesPlan() {
        ExpedSeed s = ExpedSeed.create();
        FormView view = newSavedBill(s);
        long billId = view.getModel().getDataEntity().getLong("id");
        // After save, bill and tenure both hold "20" (to start).
        assertEquals("20", Fixtures.load("cadm_expedbill", billId).getString("expedstatus"));
        assertEquals(s.tenure.getLong("person.id"), Fixtures.load("cadm_expedbill", billId).getLong("person.id"));
        assertEquals("20", Fixtures.load("cadm_tenure", s.tenure.getPkValue()).getString("expedstatus"));

        view.invokeOperation("donothing_startexped");
        FormView dialog = view.getChildView("cadm_startexped");
        // The dialog gets the matched plan ids as a list and the bill id.
        assertEquals(Collections.singletonList(s.plan.getLong("id")), dialog.getFormShowParameter().getCustomParam("expedplan"));
        assertEquals((Object) billId, dialog.getFormShowParameter().getCustomParam("id"));
        view.invokeOperation("showexamhistory");
        assertEquals((Object) billId, view.getChildView("cadm_expedhisdynamic").getFormShowParameter().getCustomParam("id"));
    }

    /** A matched plan that is not a probation plan is not offered: the code's own error, no dialog. */
    @Test
    public void planOfAnotherExamTypeIsNotOffered() {
        ExpedSeed s = ExpedSeed.create();
        // Setting examtype to "10" removes the plan from the probation match.
        Fixtures.update("cadm_examplan", s.plan.getPkValue(), "examtype", "10");
        FormView view = newSavedBill(s);
        view.invokeOperation("donothing_startexped");
        // The page notifies "no usable examination plan was matched; check the plan or rule
        // strategy setup".
        assertEquals(Collections.singletonList("未匹配到可用的考察方案，请检查考察方案或规则策略是否配置正确。"),
                view.getErrorNotifications());
        assertNull(view.getChildView("cadm_startexped"));
    }

    /**
     * The dialog's plan starts the examination: one not-started coop per plan row with the plan's
     * member and the chosen interviewees, a valid arrangement; a second start abandons started coops.
     */
    @Test
    public void startExaminationCreatesCoopsAndRestartAbandonsThem() {
        ExpedSeed s = ExpedSeed.create();
        FormView view = startedBill(s);
        long billId = view.getModel().getDataEntity().getLong("id");
        DynamicObject bill = Fixtures.load("cadm_expedbill", billId);
        // Started: bill and tenure hold "30", and one history row with status "10" is recorded as
        // the bill's latest arrangement.
        assertEquals("30", bill.getString("expedstatus"));
        assertEquals("30", Fixtures.load("cadm_tenure", s.tenure.getPkValue()).getString("expedstatus"));
        List<DynamicObject> his = Fixtures.rows("cadm_expedhis", "expedbillid", billId);
        assertEquals(1, his.size());
        assertEquals("10", his.get(0).getString("status"));
        assertEquals(his.get(0).getLong("id"), bill.getLong("latestarrangerecord"));
        List<DynamicObject> coops = Fixtures.rows("cadm_expedcooperate", "expedbill", billId);
        // One coop per plan row (two), each with status "0", the seed member as handler and the
        // user as interviewee; the grid lists both.
        assertEquals(2, coops.size());
        DynamicObject coop = coops.get(0);
        assertEquals("0", coop.getString("coopstatus"));
        assertEquals(ExpedSeed.MEMBER_ID, coop.getDynamicObjectCollection("coophandler").get(0).getLong("fbasedataid_id"));
        assertEquals(Fixtures.USER_ID, coop.getDynamicObjectCollection("interviewee").get(0).getLong("fbasedataid_id"));
        assertEquals(2, view.getModel().getEntryEntity("entryentity").size());

        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        // The first coop is started so that the restart has a started coop to abandon.
        view.invokeOperation("donothing_start_coop");
        view.invokeOperation("donothing_startexped");
        // The second start opens another cadm_startexped, flagged isRestartExamCoop, so the newest
        // child view is taken.
        FormView dialog = view.getLastChildView();
        assertEquals(Boolean.TRUE, dialog.getFormShowParameter().getCustomParam("isRestartExamCoop"));
        pickPlan(dialog, s, Collections.emptyMap());
        // The started coop goes to "40", its member gets the discard message, the old history goes
        // to "20", and two new coops make four.
        assertEquals("40", Fixtures.load("cadm_expedcooperate", coop.getPkValue()).getString("coopstatus"));
        assertEquals("[" + ExpedSeed.MEMBER_ID + "]", sent("cadm_discardexplore"));
        assertEquals("20", Fixtures.load("cadm_expedhis", his.get(0).getPkValue()).getString("status"));
        assertEquals(4, Fixtures.rows("cadm_expedcooperate", "expedbill", billId).size());
    }

    /**
     * The members of a started coop are adjusted (only the added one is messaged), then the
     * examination is finished through its dialog: bill and tenure complete, the open coop terminated.
     */
    @Test
    public void adjustPersonsThenFinishOnBillScreen() {
        ExpedSeed s = ExpedSeed.create();
        FormView view = startedBill(s);
        Object billId = view.getModel().getDataEntity().getPkValue();
        ((EntryGrid) view.getControl("entryentity")).selectRows(0);
        // The coop id comes from the grid row's expedcoop reference.
        Object coopId = view.getModel().getEntryEntity("entryentity").get(0).get("expedcoop.id");
        view.invokeOperation("donothing_start_coop");
        view.invokeOperation("adjust_person");
        FormView adjust = view.getChildView("cadm_expedadjustperson");
        DynamicObject edited = Fixtures.load("cadm_expedcooperate", coopId);
        // The user is added as a second handler; the returned collections are written to the coop,
        // and only the new handler gets the start message.
        edited.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid", Fixtures.load("bos_user", Fixtures.USER_ID));
        Map<String, Object> ret = new HashMap<>();
        ret.put("currentRowIndex", 0);
        ret.put("coophandler", edited.getDynamicObjectCollection("coophandler"));
        ret.put("interviewee", edited.getDynamicObjectCollection("interviewee"));
        adjust.returnDataToParent(ret);
        adjust.close();
        assertEquals(2, Fixtures.load("cadm_expedcooperate", coopId).getDynamicObjectCollection("coophandler").size());
        assertEquals("[" + Fixtures.USER_ID + "]", sent("cadm_startexplore"));

        // The result is set on the page first; the finish dialog's confirm stores it on the
        // tenure.
        view.getModel().setValue("expedresult", "Pass");
        view.invokeOperation("donothing_finishexped");
        // After the confirm, bill and tenure hold "40", the current user is the handler, the open
        // coop is "30", and the page switches to VIEW.
        view.getChildView("cadm_finishexped").invokeOperation("donothing_confirm");
        DynamicObject bill = Fixtures.load("cadm_expedbill", billId);
        assertEquals("40", bill.getString("expedstatus"));
        assertEquals(Fixtures.USER_ID, bill.getLong("handler"));
        DynamicObject tenure = Fixtures.load("cadm_tenure", s.tenure.getPkValue());
        assertEquals("40", tenure.getString("expedstatus"));
        assertEquals("Pass", tenure.getString("expedresult"));
        assertEquals("30", Fixtures.load("cadm_expedcooperate", coopId).getString("coopstatus"));
        assertTrue(sent("cadm_finishexplore").contains(String.valueOf(ExpedSeed.MEMBER_ID)));
        assertEquals(OperationStatus.VIEW, view.getStatus());
    }

    /**
     * Stopping from the list records the reason on the bill, stops the tenure's examination and
     * terminates the open coops with a message; a stopped bill can no longer be finished.
     */
    @Test
    public void stopFromListThenFinishRefused() {
        ExpedSeed s = ExpedSeed.create();
        FormView page = startedBill(s);
        Object billId = page.getModel().getDataEntity().getPkValue();
        ((EntryGrid) page.getControl("entryentity")).selectRows(1);
        Object coopId = page.getModel().getEntryEntity("entryentity").get(1).get("expedcoop.id");
        // The second coop is started so the stop has an open coop to terminate.
        page.invokeOperation("donothing_start_coop");

        ListView list = FormRunner.openList("cadm_expedbill");
        // The stop runs from the list on the selected bill; its dialog collects the reason.
        list.selectRows(billId);
        list.invokeOperation("donothing_stopexped");
        FormView dialog = list.getChildView("cadm_stopexped");
        dialog.getModel().setValue("terminatereason", "Transferred");
        dialog.invokeOperation("donothing_confirm");
        DynamicObject bill = Fixtures.load("cadm_expedbill", billId);
        // Stopped: bill and tenure hold "50", the open coop is "30", and its member gets the stop
        // message.
        assertEquals("50", bill.getString("expedstatus"));
        assertEquals("Transferred", bill.getString("terminatereason"));
        assertEquals("50", Fixtures.load("cadm_tenure", s.tenure.getPkValue()).getString("expedstatus"));
        assertEquals("30", Fixtures.load("cadm_expedcooperate", coopId).getString("coopstatus"));
        assertEquals("[" + ExpedSeed.MEMBER_ID + "]", sent("cadm_stopexplore"));

        list.invokeOperation("donothing_finishexped");
        // The list refuses with "finish can only be run on data that is to start or under
        // examination"; status "50" is neither, so no dialog opens.
        assertEquals("只可对待启动、考察中的数据执行完成考察操作。", last(list.getErrorNotifications()));
        assertNull(list.getChildView("cadm_finishexped"));
    }

    /** A save keeps the stored ratio, not the "-" the page shows; a bill changed since it was opened is refused. */
    @Test
    public void saveKeepsStoredRatioAndRefusesChangedBill() {
        ExpedSeed s = ExpedSeed.create();
        Object billId = startedBill(s).getModel().getDataEntity().getPkValue();
        FormView page = FormRunner.openForm("cadm_expedbill", billId);
        assertEquals("转正考察记录-Li", page.getFormShowParameter().getCaption());
        // The page shows "-" while the store keeps " " (a single space) after the save.
        assertEquals("-", page.getModel().getValue("expedcoopratio"));
        assertTrue(page.invokeOperation("save").isSuccess());
        assertEquals(" ", ratio("cadm_expedbill", billId));

        // The status is changed behind the open page, so its next save is refused with "the bill's
        // status has changed, refresh the page first" and the store keeps "50".
        Fixtures.update("cadm_expedbill", billId, "expedstatus", "50");
        OperationResult result = page.invokeOperation("save");
        assertEquals("操作失败，因该考察记录单状态已更新，请先刷新页面。", result.getAllErrorOrValidateInfo().get(0).getMessage());
        assertEquals("50", Fixtures.load("cadm_expedbill", billId).getString("expedstatus"));
    }

    /**
     * Starting a coop messages its member and writes the completed share to bill and tenure;
     * its member is urged; a coop already started is refused; restarting a completed one needs a confirm.
     */
    @Test
    public void startAndRestartCoopUpdateRatio() {
        ExpedSeed s = ExpedSeed.create();
        FormView view = startedBill(s);
        Object billId = view.getModel().getDataEntity().getPkValue();
        EntryGrid grid = view.getControl("entryentity");
        grid.selectRows(0);
        Object first = view.getModel().getEntryEntity("entryentity").get(0).get("expedcoop.id");
        view.invokeOperation("donothing_start_coop");
        // Starting sets the coop to "10" and messages its member; none of the two coops is
        // completed, so the ratio is "0%".
        assertEquals("10", Fixtures.load("cadm_expedcooperate", first).getString("coopstatus"));
        assertEquals("[" + ExpedSeed.MEMBER_ID + "]", sent("cadm_startexplore"));
        assertEquals("0%", ratio("cadm_expedbill", billId));
        // Urging messages the member and stamps urgetime on the coop.
        view.invokeOperation("donothing_urge");
        assertEquals("[" + ExpedSeed.MEMBER_ID + "]", sent("cadm_urgeexplore"));
        assertNotNull(Fixtures.load("cadm_expedcooperate", first).getDate("urgetime"));

        // its member has completed the first coop (no code of the project sets "completed")
        Fixtures.update("cadm_expedcooperate", first, "coopstatus", "20");
        grid.selectRows(1);
        view.invokeOperation("donothing_start_coop");
        // One of the two coops is completed ("20"): 1/2 = "50%", written to both bill and tenure.
        assertEquals("50%", ratio("cadm_expedbill", billId));
        assertEquals("50%", ratio("cadm_tenure", s.tenure.getPkValue()));
        // Row 1 is now "10", so starting it again is refused with "start failed, the coop's status
        // has changed, refresh the page first".
        view.invokeOperation("donothing_start_coop");
        assertEquals("启动失败，因该考察协作状态已更新，请先刷新页面。", last(view.getErrorNotifications()));

        grid.selectRows(0);
        // Restarting the completed coop needs Yes; it becomes "40" and a new started coop joins
        // the other, so two are "10", none completed, and the ratio is "0%".
        view.invokeOperation("donothing_restart_coop");
        view.answerConfirm(MessageBoxResult.Yes);
        assertEquals("40", Fixtures.load("cadm_expedcooperate", first).getString("coopstatus"));
        assertEquals(2, Fixtures.rows("cadm_expedcooperate", "coopstatus", "10").size());
        assertEquals("0%", ratio("cadm_tenure", s.tenure.getPkValue()));
    }

    /** A bill none of whose coops belongs to its latest arrangement gets "0%" rather than failing. */
    @Test
    public void ratioOfBillWithoutCoopsIsZero() {
        ExpedSeed s = ExpedSeed.create();
        Object billId = newSavedBill(s).getModel().getDataEntity().getPkValue();
        // The coop's arrangement id 1 is not the bill's latest arrangement, because this bill was
        // never started.
        DynamicObject coop = Fixtures.save("cadm_expedcooperate", "expedbill", billId, "coopstatus", "0", "expedarrrecordid", 1L);
        OperateOption option = OperateOption.create();
        // The option variables are the ones the page sets: the coop type and the coop id as a
        // string.
        option.setVariableValue("coop_type", "start_coop");
        option.setVariableValue("coopId", coop.getPkValue().toString());
        OperationResult result = OperationServiceHelper.executeOperate("start_coop", "cadm_expedbill", new Object[] {billId}, option);
        assertTrue(result.isSuccess());
        // With no coop in the latest arrangement there is nothing to divide, and bill and tenure
        // get "0%".
        assertEquals("0%", ratio("cadm_expedbill", billId));
        assertEquals("0%", ratio("cadm_tenure", s.tenure.getPkValue()));
    }
}
