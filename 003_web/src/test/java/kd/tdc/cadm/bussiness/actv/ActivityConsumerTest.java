/*
 * Checks that ActivityConsumer, given a workflow activity message as JSON, triggers the activity
 * bill bound to a nomination bill and acks, or denies the message when it cannot. For each of the
 * six activity forms the test creates the bill through that form's IActivityBillCommonService,
 * creates a pending task instance and sends the message. It then checks the bill's status,
 * instance, deadline and handlers, the instance's bound bill id, and a single cadm_db message to
 * the workflow assignees.
 */
package kd.tdc.cadm.bussiness.actv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mq.MessageAcker;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.nominate.service.IActivityBillCommonService;
import kd.tdc.cadm.formplugin.web.testsupport.Fixtures;

/** The workflow's activity message triggers the bound activity bill of a nomination bill. */
public class ActivityConsumerTest {

    /** Activity form, its status field and the status of a triggered bill waiting for its handlers. */
    private static final String[][] ACTIVITIES = {
        {"cadm_publicity", "pubstatus", "10"},
        {"cadm_appointaudit", "appoauditstatus", "10"},
        {"cadm_examinebill", "examinestatus", "20"},
        {"cadm_reviewbill", "reviewstatus", "1"},
        {"cadm_appointrelease", "releasestatus", "10"},
        {"cadm_appointissue", "issuestatus", "10"},
    };

    /**
     * Grows across every consumer call within a test, in call order, so checks read either its
     * last entry or the whole list.
     */
    private final List<String> acks = new ArrayList<>();

    /**
     * Records each outcome as "ack id" or "deny id", using the message id passed to onMessage, and
     * involves no real queue.
     */
    private final MessageAcker acker = new MessageAcker() {
        @Override
        public void ack(String messageId) {
            acks.add("ack " + messageId);
        }

        @Override
        public void deny(String messageId) {
            acks.add("deny " + messageId);
        }
    };

    private DynamicObject nominateBill;

    @Before
    public void setUp() {
        Fixtures.reset();
        DynamicObject person = Fixtures.save("hrpi_person", "name", "Li", "number", "LI");
        nominateBill = Fixtures.save("cadm_nominatebill", "billno", "RM-001", "person", person, "appointstatus", "1");
    }

    @Test
    public void triggersTheBoundActivityBillOfEachActivityForm() {
        long nominateId = nominateBill.getLong("id");
        // Two workflow tasks keyed by the nomination id; their assignees 2001 and 2002 are
        // expected as the bill's two handlers and, in that order, as the message's user ids.
        Fixtures.save("wf_task", "businesskey", String.valueOf(nominateId), "assignee", 2001L);
        Fixtures.save("wf_task", "businesskey", String.valueOf(nominateId), "assignee", 2002L);
        for (String[] activity : ACTIVITIES) {
            String form = activity[0];
            DynamicObject act = Fixtures.save("hrcs_activity", "number", form);
            long activityId = act.getLong("id");
            DynamicObject bill = ((IActivityBillCommonService) ServiceFactory.getService(form))
                .initAfterSubmitNominateBill(nominateBill, activityId, Collections.emptyList(), 24);
            DynamicObject instance = Fixtures.pendingTask(nominateId, act, form);

            // The form number doubles as the message id, so the expected acker entry is "ack "
            // plus the form, for example "ack cadm_publicity".
            new ActivityConsumer().onMessage(message(activityId, instance.getLong("id"), nominateId, form), form, false, acker);

            assertEquals("ack " + form, acks.get(acks.size() - 1));
            DynamicObject triggered = Fixtures.load(form, bill.getPkValue());
            assertEquals(form, activity[2], triggered.getString(activity[1]));
            assertEquals(instance.getLong("id"), triggered.getLong("instanceid"));
            assertNotNull(triggered.getDate("deadline"));
            assertEquals(2, triggered.getDynamicObjectCollection("handler").size());
            assertEquals(bill.getLong("id"), Fixtures.load("hrcs_activityins", instance.getPkValue()).getLong("bindbizbillid"));
            // The trailing & pins the form number exactly inside the content URL. Each iteration
            // therefore finds only the message for its own form, even though messages from earlier
            // iterations stay stored.
            DynamicObject[] messages = new HRBaseServiceHelper("wf_msg_message").query(null, new QFilter[] {
                new QFilter("templatenumber", "=", "cadm_db"), new QFilter("contenturl", "like", "%formId=" + form + "&%")});
            assertEquals(form, 1, messages.length);
            assertEquals("[2001, 2002]", messages[0].getString("userids"));
            assertTrue(messages[0].getString("contenturl").endsWith("formPkId=" + bill.getLong("id")));
        }
    }

    @Test
    public void deniesWithoutApproversOrWithoutABillToTrigger() {
        long nominateId = nominateBill.getLong("id");
        // No wf_task exists yet, so this first message (id m1) has no approvers and is denied.
        new ActivityConsumer().onMessage(message(1L, 2L, nominateId, "cadm_publicity"), "m1", false, acker);
        Fixtures.save("wf_task", "businesskey", String.valueOf(nominateId), "assignee", 2001L);
        // Now an approver exists but there is still no bill to trigger, so m2 is denied as well;
        // neither call sends a message.
        new ActivityConsumer().onMessage(message(1L, 2L, nominateId, "cadm_publicity"), "m2", false, acker);

        assertEquals("[deny m1, deny m2]", acks.toString());
        assertEquals(0, new HRBaseServiceHelper("wf_msg_message").query((String) null, new QFilter[0]).length);
    }

    /**
     * Builds the consumer's JSON payload by string concatenation; message(5, 6, 7,
     * "cadm_publicity") yields
     * {"activityId":5,"instanceId":6,"bizBillId":7,"bindBizKey":"cadm_publicity"}.
     */
    private static String message(long activityId, long instanceId, long bizBillId, String bindBizKey) {
        return "{\"activityId\":" + activityId + ",\"instanceId\":" + instanceId + ",\"bizBillId\":" + bizBillId
            + ",\"bindBizKey\":\"" + bindBizKey + "\"}";
    }
}
