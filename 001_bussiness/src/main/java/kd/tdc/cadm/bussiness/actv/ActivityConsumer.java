/*
 * Handles a queued message that names a business bill, an activity and an instance. It converts
 * the payload to a map, looks up the workflow approvers for the bill, asks the nominate
 * application service to trigger the activity, and then binds the returned bill to the task
 * instance. The message is denied when no approvers exist or no bill comes back. It is
 * acknowledged only after the binding call returns. An exception thrown by any step leaves the
 * message neither acknowledged nor denied by this method.
 */
package kd.tdc.cadm.bussiness.actv;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRJSONUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.application.service.NominateApplicationService;

/**
 * 消费应用层发送的MQ
 */
public class ActivityConsumer implements MessageConsumer {

    private static final Log logger = LogFactory.getLog(ActivityConsumer.class);
    /**
     * Both services are resolved once when the class loads and are shared by every message this
     * consumer handles.
     */
    private static final NominateApplicationService nominateApplicationService = ServiceFactory.getService(NominateApplicationService.class);
    private static final ActvGenerateExtService ACTV_SERVICE = ServiceFactory.getService(ActvGenerateExtService.class);
    private static final String ACTIVITY_ID = "activityId";
    private static final String INSTANCE_ID = "instanceId";

    private static final String BIZ_BILL_ID = "bizBillId";
    private static final String BIND_BIZ_KEY = "bindBizKey";

    @Override
    public void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker) {
        logger.info(MessageFormat.format("ActivityConsumer.onMessage---start---message:{0}", message));
        Map<String, Object> messageObj = HRJSONUtils.convertJSONObjectToMap(message);
        Long activityId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(ACTIVITY_ID));
        Long instanceId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(INSTANCE_ID));

        Long bizBillId = HRJSONUtils.getLongValOfCustomParam(messageObj.get(BIZ_BILL_ID));
        // String.valueOf turns a missing key into the text "null", so bindBizKey is never a null
        // reference.
        String bindBizKey = String.valueOf(messageObj.get(BIND_BIZ_KEY));
        Long bindBizId = null;

        // Approvers are looked up by the bill id as text. A null id becomes the text "null".
        List<Long> approverIds = WorkflowServiceHelper.getApproverByBusinessKey(String.valueOf(bizBillId));
        // With no approver the activity cannot be triggered, so the message is denied before any
        // service call changes data.
        if (approverIds.isEmpty()) {
            logger.info("approverIds is empty, deny message {}", messageId);
            messageAcker.deny(messageId);
            return;
        }

        logger.info("trigger activity, form {}, activityId {}, instanceId {}", bindBizKey, activityId, instanceId);
        DynamicObject bill = nominateApplicationService.triggerActivity(bizBillId, activityId, bindBizKey,
                instanceId, approverIds);
        // An empty or null bill means nothing was created to bind, so the message is denied.
        if (HRObjectUtils.isEmpty(bill)) {
            messageAcker.deny(messageId);
            return;
        }
        long billId = bill.getLong("id");

        // 写任务绑定的单据信息.
        logger.info("updateTaskBindBillInfo, instanceId {}, billId {}", instanceId, billId);
        // The instance id is passed as the task id, and a single space is passed as the bill
        // number.
        ACTV_SERVICE.updateTaskBindBillInfo(instanceId, billId, " ");

        logger.info(MessageFormat.format("cadm ActivityConsumer.onMessage---end---bindBizId:{0}", bindBizId));
        // Acknowledged last, so a message counts as handled only once triggering and binding have
        // both completed.
        messageAcker.ack(messageId);

    }
}
