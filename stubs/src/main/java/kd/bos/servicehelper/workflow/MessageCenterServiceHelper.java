// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.servicehelper.workflow;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The message centre: each sent message is a row of {@code wf_msg_message}; a retracted one is marked so. */
public class MessageCenterServiceHelper {
    public static final String MESSAGE = "wf_msg_message";

    public static Long sendMessage(MessageInfo message) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(MESSAGE);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("bizdataid", message.getBizDataId());
        row.set("entitynumber", message.getEntityNumber());
        row.set("type", message.getType());
        row.set("title", message.getTitle());
        row.set("content", message.getContent());
        row.set("contenturl", message.getContentUrl());
        row.set("userids", message.getUserIds() == null ? "" : message.getUserIds().toString());
        row.set("sendtime", message.getSendTime());
        row.set("tag", message.getTag());
        row.set("templatenumber", message.getTemplateNumber());
        row.set("senderid", message.getSenderId());
        row.set("retracted", Boolean.FALSE);
        helper.saveOne(row);
        return row.getLong("id");
    }

    public static void retractMessage(Long messageId) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(MESSAGE);
        DynamicObject row = helper.loadSingle(messageId);
        if (row != null) {
            row.set("retracted", Boolean.TRUE);
            helper.updateOne(row);
        }
    }
}
