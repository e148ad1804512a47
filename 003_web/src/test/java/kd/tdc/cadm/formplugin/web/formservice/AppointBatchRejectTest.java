/*
 * Runs the same rejection for five activity lists, resetting the store before each so that no rows
 * carry over between forms. Each run creates a bill from a submitted nomination plus a waiting
 * interview, rejects the bill from its list with a reason, and checks the bill's status, its
 * workflow task and the list. Only the examine bill's run also checks the interview and the stop
 * message.
 */
package kd.tdc.cadm.formplugin.web.formservice;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormRunner;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.InMemoryStore;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

public class AppointBatchRejectTest {

    /**
     * From each activity list a bill is sent back to the previous step with a reason: it leaves the
     * list (not triggered), its workflow task is rejected, and an examination's open interviews stop.
     */
    @Test
    public void rejectToPreviousStepFromEachList() {
        // Each row gives the form id, its status field and the status expected after the reject;
        // only the examine bill expects "10", the others "0".
        String[][] lists = {{"cadm_examinebill", "examinestatus", "10"}, {"cadm_appointissue", "issuestatus", "0"},
            {"cadm_publicity", "pubstatus", "0"}, {"cadm_appointrelease", "releasestatus", "0"}, {"cadm_reviewbill", "reviewstatus", "0"}};
        for (String[] form : lists) {
            Fixtures.reset();
            DynamicObject bill = Fixtures.activityBill(form[0], Fixtures.submittedNomination("ann"));
            boolean examine = "cadm_examinebill".equals(form[0]);
            // an interview of the examination still waiting to be held
            DynamicObject interview = Fixtures.save("cadm_examinecooperate", "examinebillid", bill.getLong("id"),
                "nominatebill", bill.get("nominatebill"), "coopstatus", "10");
            // The handler row is added after the first save, so the interview is saved again to
            // store the admin as its handler.
            interview.getDynamicObjectCollection("coophandler").addNew().set("fbasedataid", Fixtures.USER_ID);
            InMemoryStore.save("cadm_examinecooperate", interview);
            ListView list = FormRunner.openList(form[0]);
            list.selectRows(bill.getPkValue());
            // The reject dialog returns its reason under details, which becomes the workflow
            // task's opinion.
            list.invokeOperation("reject");
            FormView dialog = list.getChildView("cadm_reject");
            dialog.returnDataToParent(Collections.singletonMap("details", "incomplete"));
            dialog.close();

            // The form id is the assertion message, naming the list that failed.
            assertEquals(form[0], form[2], Fixtures.load(form[0], bill.getPkValue()).getString(form[1]));
            DynamicObject task = Fixtures.task(bill);
            assertEquals(form[0], "rejected", task.getString("taskstatus"));
            assertEquals(form[0], "incomplete", task.getString("opinion"));
            // The rejected bill no longer appears among the list's rows.
            assertEquals(form[0], 0, list.getRows().size());
            if (examine) {
                // The waiting interview moves from "10" to "30", and exactly one cadm_stopexam
                // message is sent.
                assertEquals("30", Fixtures.load("cadm_examinecooperate", interview.getPkValue()).getString("coopstatus"));
                assertEquals(1, Fixtures.rows("wf_msg_message", "templatenumber", "cadm_stopexam").size());
            }
        }
    }
}
