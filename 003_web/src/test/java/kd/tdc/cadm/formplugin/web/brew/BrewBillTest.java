/*
 * Tests the brew (deliberation) bill end to end on an in-memory store that seed() resets. Covered
 * are the bill form's position cards and candidate rows, and the save validator that blocks a
 * second open brew on one position. The submit checks every candidate's conclusion, confirms a
 * future brew date and messages nomination handlers. Also covered are list delete and batch
 * revocation through their confirm pages, the match detail dialog and the candidate comparison
 * control. Dialogs are driven by opening child views, returning data to the parent and closing
 * them, which hands the result back to the bill form.
 */
package kd.tdc.cadm.formplugin.web.brew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormRunner;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.InMemoryStore;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/**
 * Brew / deliberation bills: the bill screen, its save, submit, delete and revocation
 * operations, the match detail and candidate comparison dialogs.
 */
public class BrewBillTest {

    /**
     * Set by seed() and shared by the helpers and tests: the management position, alice's
     * assignment on it, and bob's assignment on a clerk position.
     */
    private DynamicObject position;
    private DynamicObject alice;
    private DynamicObject bob;

    /** A management position held by alice, and bob elsewhere. */
    private void seed() {
        // Every test starts from an empty store, so the counts and first-row queries below see
        // only that test's data.
        Fixtures.reset();
        DynamicObject company = Fixtures.save("haos_adminorghr", "name", "Co", "number", "CO");
        position = Fixtures.position("Chief", company);
        alice = Fixtures.employee("alice", company, position);
        bob = Fixtures.employee("bob", company, Fixtures.position("Clerk", company));
    }

    /** A new brew on the position with alice and bob picked as candidates. */
    private FormView openBrewWithCandidates() {
        seed();
        FormView view = FormRunner.openForm("cadm_brewbill");
        // Type 1 with a position that alice holds; the totalnum and pospersonentry assertions
        // depend on her being its only holder.
        view.getModel().setValue("positiontype", "1");
        view.getModel().setValue("brewposition", position);
        // Opens the candidate F7 before both employee ids are set on addcandf7, which adds one
        // candidate row for each.
        view.click("btnaddcandidate");
        view.getModel().setValue("addcandf7", new Object[] {alice.getLong("employee.id"), bob.getLong("employee.id")});
        return view;
    }

    /**
     * Fills one candidate row completely: conclusion, comment, and the current user as nomination
     * handler.
     */
    private static void conclude(FormView view, int row, String conclusion, String comment) {
        view.getModel().setValue("isbrewpass", conclusion, row);
        view.getModel().setValue("candbrewcomment", comment, row);
        view.getModel().setValue("nominatehandler", Fixtures.USER_ID, row);
    }

    /**
     * Position cards, candidates from the F7, quick conclusion input, a candidate deleted after
     * the confirm, the candidates saved in entryentity with their match rows.
     */
    @Test
    public void screenBuildsCandidatesAndSavesThem() {
        FormView view = openBrewWithCandidates();
        assertEquals(1, view.getModel().getValue("totalnum"));
        assertEquals(alice.getLong("person.id"),
            view.getModel().getEntryEntity("pospersonentry").get(0).getLong("card_person.id"));
        assertEquals(2, view.getModel().getValue("candidatenum"));

        view.click("quickinputbrew");
        FormView input = view.getChildView("cadm_inputconclusion");
        // The dialog gets the candidate rows as a Base64-serialized collection in candidatedata,
        // and must return the edited collection serialized the same way.
        DynamicObjectCollection rows = (DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(
            (String) input.getFormShowParameter().getCustomParam("candidatedata"));
        rows.get(0).set("isbrewpass", "1");
        rows.get(0).set("candbrewcomment", "fit");
        rows.get(0).set("nominatehandler", Fixtures.USER_ID);
        rows.get(1).set("isbrewpass", "0");
        rows.get(1).set("candbrewcomment", "not yet");
        rows.get(1).set("nominatehandler", Fixtures.USER_ID);
        input.returnDataToParent(SerializationUtils.serializeToBase64(rows));
        input.close();
        // Only row 0 passed, so brewpassnum counts one of the two candidates.
        assertEquals(1, view.getModel().getValue("brewpassnum"));

        view.<CardEntry>getControl("candidateentry").selectRows(0);
        view.invokeOperation("deleteentry");
        // deleteentry only asks; the selected row, alice's, goes once the confirm is answered Yes,
        // leaving bob.
        view.answerConfirm("deleteentry", MessageBoxResult.Yes);
        assertEquals(1, view.getModel().getValue("candidatenum"));

        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject bill = InMemoryStore.query("cadm_brewbill", null, null).get(0);
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        assertEquals(bob.getLong("id"), entries.get(0).getLong("depemp.id"));
        assertEquals("0", entries.get(0).getString("brewconclusion"));
        assertEquals("not yet", entries.get(0).getString("brewcomment"));
        // The nomination handler is kept only for a candidate who passed.
        assertEquals(0L, entries.get(0).getLong("nomhandler.id"));
        // A saved but unsubmitted brew has status 20; in the other tests, submit moves it to 30.
        assertEquals("20", bill.getString("brewstatus"));
        // One match row per candidate and match item.
        assertEquals(6, InMemoryStore.count("cadm_brewmatch", new QFilter[] {new QFilter("brewbill", "=", bill.getLong("id"))}));
    }

    /**
     * Save and submit through OperationServiceHelper; a second open brew of the same
     * position is refused by BrewSaveValidator until the first is finished; a bill without its
     * position is refused too.
     */
    @Test
    public void saveRefusesSecondOpenBrewOfPosition() {
        seed();
        // The first bill carries one candidate who passed and has a handler.
        DynamicObject first = newBill();
        DynamicObject candidate = first.getDynamicObjectCollection("entryentity").addNew();
        candidate.set("person", alice.get("person"));
        candidate.set("depemp", alice);
        candidate.set("brewconclusion", "1");
        candidate.set("brewcomment", "fit");
        candidate.set("nomhandler", Fixtures.USER_ID);
        assertTrue(save(first).isSuccess());

        // A second bill on the same position while the first is still at status 20 is refused, the
        // first bill's number appears in the message, and nothing is stored.
        OperationResult refused = save(newBill());
        assertFalse(refused.isSuccess());
        assertEquals("[当前岗位酝酿数据已存在，酝酿状态=酝酿中，单据编号" + first.getString("billno") + "。]", Fixtures.errors(refused));
        assertEquals(1, InMemoryStore.count("cadm_brewbill", null));

        OperationResult submitted = OperationServiceHelper.executeOperate("submit", "cadm_brewbill",
            new Object[] {first.getPkValue()}, null);
        // Passing the error text as the assertion message shows the validator output if the submit
        // fails.
        assertTrue(Fixtures.errors(submitted), submitted.isSuccess());
        DynamicObject stored = Fixtures.load("cadm_brewbill", first.getPkValue());
        assertEquals("30", stored.getString("brewstatus"));
        assertEquals("B", stored.getString("billstatus"));
        // With the first brew submitted, the same position accepts a new bill again.
        assertTrue(save(newBill()).isSuccess());

        DynamicObject noPosition = newBill();
        // Clearing brewposition hits the required-position check instead.
        noPosition.set("brewposition", null);
        assertEquals("[请按要求填写“酝酿岗位”。]", Fixtures.errors(save(noPosition)));
    }

    /**
     * An unsaved bill row in the state a screen save leaves (status 20, bill status A); callers
     * add candidates or clear fields before saving it.
     */
    private DynamicObject newBill() {
        return Fixtures.row("cadm_brewbill", "positiontype", "1", "brewposition", position, "brewstatus", "20", "billstatus", "A");
    }

    /**
     * Runs the save operation directly on the given objects; the caller then reads the bill number
     * and primary key back from the same object.
     */
    private static OperationResult save(DynamicObject bill) {
        return OperationServiceHelper.executeOperate("save", "cadm_brewbill", new DynamicObject[] {bill}, null);
    }

    /**
     * An incomplete conclusion (a passed candidate without handler) is refused; a future brew date asks first; then the brew is
     * finished and the nomination handler of each candidate gets a message recorded against its
     * candidate row.
     */
    @Test
    public void submitFinishesBrewAndAsksHandlersToNominate() {
        FormView view = openBrewWithCandidates();
        conclude(view, 0, "1", "fit");
        view.getModel().setValue("isbrewpass", "1", 1);
        view.getModel().setValue("candbrewcomment", "no handler", 1);
        OperationResult incomplete = view.invokeOperation("submit");
        // Row 1 passed but has no nomination handler, so exactly one candidate counts as
        // incomplete.
        assertEquals("[当前有1个候选人酝酿结果信息不完整，请先录入全部候选人的酝酿结果信息]", Fixtures.errors(incomplete));

        conclude(view, 1, "1", "also fit");
        view.getModel().setValue("brewdate", new Date(System.currentTimeMillis() + 2 * 86400000L));
        // A brew date two days ahead makes submit ask first: the operation returns null and runs
        // only after the confirm is answered Yes.
        assertNull(view.invokeOperation("submit"));
        view.answerConfirm("submit", MessageBoxResult.Yes);

        long billId = view.getModel().getDataEntity().getLong("id");
        assertEquals("30", Fixtures.load("cadm_brewbill", billId).getString("brewstatus"));
        // Candidates and messages are paired by index below, so both queries must return them in
        // the same order.
        List<DynamicObject> candidates = InMemoryStore.query("cadm_brewcandidateentry",
            new QFilter[] {new QFilter("brewbillid", "=", billId)}, null);
        List<DynamicObject> messages = InMemoryStore.query("wf_msg_message", null, null);
        assertEquals(2, messages.size());
        for (int i = 0; i < 2; i++) {
            DynamicObject message = messages.get(i);
            assertEquals("cadm_addNominate", message.getString("templatenumber"));
            assertEquals("cadm_brewcandidateentry", message.getString("entitynumber"));
            assertEquals(candidates.get(i).getLong("id"), message.getLong("bizdataid"));
            assertTrue(String.valueOf(message.get("userids")).contains(String.valueOf(Fixtures.USER_ID)));
            assertTrue(message.getString("contenturl").contains("depemp=" + candidates.get(i).getLong("depemp.id")));
        }
    }

    /**
     * From the brew list: list delete asks on its confirm page, which marks the finished
     * brew as not deletable, and deletes only the open one; batch revocation skips, on its reason
     * confirm page, the finished brew whose nomination was started and returns the other to brewing.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void listDeletesOpenBrewAndRevokesFinishedOne() {
        seed();
        // B1 is finished (30) and has a position; B2 is still brewing (20) and has neither
        // position nor type.
        DynamicObject finished = Fixtures.save("cadm_brewbill", "billno", "B1", "brewstatus", "30", "positiontype", "1", "brewposition", position);
        DynamicObject open = Fixtures.save("cadm_brewbill", "billno", "B2", "brewstatus", "20");
        ListView list = FormRunner.openList("cadm_brewbill");
        list.selectRows(finished.getPkValue(), open.getPkValue());
        // listdelete returns null because it first opens tdcs_batchconfirm, and nothing is deleted
        // until that page answers.
        assertNull(list.invokeOperation("listdelete"));
        assertTrue(InMemoryStore.exists("cadm_brewbill", open.getPkValue()));
        FormView confirm = list.getChildView("tdcs_batchconfirm");
        List<Map<String, Object>> rows = (List<Map<String, Object>>) confirm.getFormShowParameter().getCustomParam("data");
        // The confirm rows are maps, one per selected bill in selection order; B1 is marked 否 with
        // its fail reason, and B2 is marked 是.
        assertEquals(Arrays.asList("B1", "Chief", "否", "酝酿完成的数据不能删除"), Arrays.asList(rows.get(0).get("billno"),
            rows.get(0).get("position"), rows.get(0).get("ismatch"), rows.get(0).get("failreason")));
        assertEquals("是", rows.get(1).get("ismatch"));
        // An iscofirm value of true, spelled as the page returns it, deletes only the bills marked
        // 是.
        confirm.returnDataToParent(Collections.singletonMap("iscofirm", Boolean.TRUE));
        confirm.close();
        assertTrue(InMemoryStore.exists("cadm_brewbill", finished.getPkValue()));
        assertFalse(InMemoryStore.exists("cadm_brewbill", open.getPkValue()));

        DynamicObject nominated = Fixtures.save("cadm_brewbill", "billno", "B3", "brewstatus", "30");
        // A nomination bill with appointstatus 1 that points at B3 makes B3 non-revocable.
        Fixtures.save("cadm_nominatebill", "brewingbill", nominated.getLong("id"), "appointstatus", "1");
        list.selectRows(finished.getPkValue(), nominated.getPkValue());
        list.invokeOperation("revocation");
        confirm = list.getChildView("tdcs_sigreasonconfirm");
        rows = (List<Map<String, Object>>) confirm.getFormShowParameter().getCustomParam("data");
        assertEquals("该酝酿单已发起提名，不可撤销。", rows.get(1).get("failreason"));
        Map<String, Object> answer = new HashMap<>();
        answer.put("iscofirm", Boolean.TRUE);
        answer.put("details", "re-planned");
        // details carries the reason that revocation stores as withdrawreason on each revoked
        // bill.
        confirm.returnDataToParent(answer);
        confirm.close();
        DynamicObject bill = Fixtures.load("cadm_brewbill", finished.getPkValue());
        assertEquals("20", bill.getString("brewstatus"));
        assertEquals("re-planned", bill.getString("withdrawreason"));
        // B3 was skipped, so it keeps status 30.
        assertEquals("30", Fixtures.load("cadm_brewbill", nominated.getPkValue()).getString("brewstatus"));
    }

    /** The match detail of a candidate is edited in its dialog and saved with the bill. */
    @Test
    public void matchDetailIsSavedForCandidate() {
        FormView view = openBrewWithCandidates();
        // Makes row 0, alice, the current candidate whose match detail the operation opens.
        view.getFormDataModel().setEntryCurrentRowIndex("candidateentry", 0);
        view.invokeOperation("matchdetail");
        FormView detail = view.getChildView("cadm_brewmatchdetail");
        assertEquals(6, detail.getModel().getEntryEntity("matchentry").size());
        detail.getModel().setValue("matchresult", "10", 0);
        detail.click("btnok");
        // btnok writes the first match row's result back into the parent's diplomaismatch field
        // for the current candidate.
        assertEquals("10", view.getModel().getValue("diplomaismatch", 0));

        assertTrue(view.invokeOperation("save").isSuccess());
        DynamicObject match = InMemoryStore.query("cadm_brewmatch", new QFilter[] {
            new QFilter("candemployee", "=", alice.getLong("employee.id")), new QFilter("matchitemnumber", "=", "10")}, null).get(0);
        assertEquals("10", match.getString("matchresult"));
        // The saved match row links alice's employee id, item 10 and the brew's position.
        assertEquals(position.getLong("id"), match.getLong("matchposition"));
    }

    /**
     * A finished brew with a live nomination cannot be revoked; once it is terminated the brew
     * is revoked with a reason, back to brewing, and its nomination messages are withdrawn.
     */
    @Test
    public void revocationReturnsFinishedBrewToBrewing() {
        FormView view = openBrewWithCandidates();
        conclude(view, 0, "1", "fit");
        conclude(view, 1, "0", "no");
        view.invokeOperation("submit");
        long billId = view.getModel().getDataEntity().getLong("id");
        // A nomination with appointstatus 1 blocks revocation; the status 3 set below is the
        // terminated state that allows it.
        DynamicObject nomination = Fixtures.save("cadm_nominatebill", "brewingbill", billId, "appointstatus", "1");

        view.invokeOperation("hasrevocationperm");
        // The check only posts an error notification and opens no reason dialog.
        assertEquals(Collections.singletonList("该酝酿单已发起提名，不可撤销。"), view.getErrorNotifications());
        Fixtures.update("cadm_nominatebill", nomination.getPkValue(), "appointstatus", "3");

        view.invokeOperation("hasrevocationperm");
        FormView reason = view.getChildView("cadm_unsubmitbrew");
        // The reason dialog returns a plain string, unlike the list's confirm pages, which return
        // a map.
        reason.returnDataToParent("position re-planned");
        reason.close();
        DynamicObject bill = Fixtures.load("cadm_brewbill", billId);
        assertEquals("20", bill.getString("brewstatus"));
        assertEquals("A", bill.getString("billstatus"));
        assertEquals("position re-planned", bill.getString("withdrawreason"));
        // The open view's model is updated too, not only the stored bill.
        assertEquals("20", view.getModel().getValue("brewstatus"));
        for (DynamicObject message : InMemoryStore.query("wf_msg_message", null, null)) {
            assertEquals(Boolean.TRUE, message.get("retracted"));
        }
    }

    /** The comparison shows the candidates with their education and certificates; one is removed, one added. */
    @Test
    @SuppressWarnings("unchecked")
    public void comparisonShowsCandidates() {
        FormView view = openBrewWithCandidates();
        Fixtures.save("tdcs_cerprocessrecord", "person", alice.get("person"), "cerstandtxt", "PMP");
        // Candidate data reaches the custom control as entry properties, and lastData reads the
        // latest map sent.
        view.click("candidatecomp");
        FormView comp = view.getChildView("cadm_brewcandidatecomp");
        Map<String, Object> data = lastData(comp);
        assertEquals("Chief", ((Map<String, Object>) data.get("jobName")).get("title"));
        List<Map<String, Object>> candidates = (List<Map<String, Object>>) data.get("candidateList");
        assertEquals(Arrays.asList("alice", "bob"), candidates.stream().map(c -> c.get("name")).collect(Collectors.toList()));
        assertEquals("PMP", ((Map<String, Object>) candidates.get(0).get("qualification")).get("des"));

        // Control events pass the control key, the event name and a JSON argument; Tnumber picks
        // the candidate to drop.
        comp.customEvent("customcontrolap", "delCurrentCandidate", "{\"Tnumber\":\"BOB\"}");
        comp.customEvent("customcontrolap", "addNewCandidate", null);
        comp.getModel().setValue("addcandf7", new Object[] {alice.getLong("employee.id")});
        // After BOB is dropped and alice, who is already listed, is added, the list holds alice
        // alone.
        candidates = (List<Map<String, Object>>) lastData(comp).get("candidateList");
        assertEquals(1, candidates.size());
        assertEquals("alice", candidates.get(0).get("name"));
    }

    /**
     * Each sent entry is an Object array whose third element is the data map; the last entry is
     * the newest push to the client.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> lastData(FormView view) {
        List<Object[]> sent = view.getClientViewProxy().getEntryProperties();
        return (Map<String, Object>) sent.get(sent.size() - 1)[2];
    }
}
