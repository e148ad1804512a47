/*
 * Sends message-center notifications on behalf of the current request user and can later retract
 * them by id. sendMessage forwards caller-supplied title, content and tag unchanged.
 * sendTemplateMessage and sendAndRecordMessage use a placeholder title and let the template number
 * drive the text. After a successful send, those two also record the returned message id through
 * the shared domain service. The sender is always taken from RequestContext, so every method needs
 * a request context with a current user.
 */
package kd.tdc.cadm.bussiness.application.external;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.cadm.bussiness.ServiceFactory;
import kd.tdc.cadm.bussiness.domain.basedata.service.AppointBaseDataDomainService;

/**
 * @description: 消息服务工具类
 */
public class BosMessageService {
    /**
     * Built once when the class loads and shared by every static call. The two template-sending
     * methods use it to store the returned message id together with sender, entity number,
     * template number and business id.
     */
    private final static AppointBaseDataDomainService msgMaintainApplicationService = ServiceFactory.getService(AppointBaseDataDomainService.class);

    /**
     * 发送消息
     *
     * @param title 标题
     * @param content 内容
     * @param contentUrl 跳转url
     * @param userIds 接收人ids
     * @param tag 标签
     * @param bizDataId 业务Id
     * @param entityNumber 实体编码
     * @return 消息id
     */
    public static long sendMessage(String title, String content, String contentUrl, List<Long> userIds, String tag, Long bizDataId, String entityNumber) {
        // 构建消息
        MessageInfo messageInfo = new MessageInfo();
        // The business id and entity number go onto the message unchanged. The type is the fixed
        // string "message", as in the other send methods.
        messageInfo.setBizDataId(bizDataId);
        messageInfo.setEntityNumber(entityNumber);
        messageInfo.setType("message");
        messageInfo.setTitle(title);
        // 消息内容
        messageInfo.setContent(content);
        // 消息详情url
        messageInfo.setContentUrl(contentUrl);
        // 设置接收人
        messageInfo.setUserIds(userIds);
        // 设置发送人
        messageInfo.setSenderId(RequestContext.get().getCurrUserId());
        // 发送时间
        messageInfo.setSendTime(new Date());
        // 设置标签
        messageInfo.setTag(tag);
        // 发送消息
        return MessageCenterServiceHelper.sendMessage(messageInfo);
    }

    /**
     * 发送模板消息，同时记录msgId与模板编码的关系
     */
    public static long sendTemplateMessage(String contentUrl, List<Long> userIds, Long nominateId, String entityNumber, String tempNumber, Long bizDataId) {

        // 构建消息
        MessageInfo messageInfo = new MessageInfo();
        // 标题占位，内容由模板决定
        messageInfo.setTitle("title");
        // 固定
        messageInfo.setBizDataId(nominateId);
        // The message's entity number defaults to cadm_nominatebill whatever the argument is, and
        // is replaced only for cadm_expedcooperate. The message's business id is nominateId, while
        // bizDataId reaches only the record call. For example, entityNumber "cadm_reviewbill"
        // gives a message on cadm_nominatebill tagged with the review-record label, but the record
        // keeps "cadm_reviewbill".
        messageInfo.setEntityNumber("cadm_nominatebill");
        if (HRStringUtils.equals(entityNumber, "cadm_expedcooperate")) {
            messageInfo.setEntityNumber("cadm_expedcooperate");
        }
        // 模板code
        messageInfo.setTemplateNumber(tempNumber);
        messageInfo.setType("message");

        messageInfo.setContentUrl(contentUrl);

        // 设置接收人
        messageInfo.setUserIds(userIds);

        // 设置发送人(当前用户)
        long senderId = RequestContext.get().getCurrUserId();
        // The sender id is kept in a local so that the message and the stored record carry the
        // same value.
        messageInfo.setSenderId(senderId);
        // 设置发送时间
        messageInfo.setSendTime(new Date());

        // 设置标签(按照entityNumber来)
        String tag = getTagByEntityNumber(entityNumber);
        // Entity numbers missing from the tag map give null, which is replaced by an empty tag.
        messageInfo.setTag(Objects.isNull(tag) ? "" : tag);

        // 发送消息
        long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);

        // 记录发送的消息
        msgMaintainApplicationService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber, bizDataId);

        // The record is written only after sendMessage returns. If the send throws, nothing is
        // recorded and the exception reaches the caller.
        return msgId;
    }

    /**
     * Builds a new map of twelve entity numbers on every call, each mapped to a label loaded
     * through ResManager so that it follows the current language. Any other key, including null,
     * gives null.
     */
    private static String getTagByEntityNumber(String entityNumber) {
        Map<String, String> billInfoNames = Maps.newHashMap();
        // 公示
        billInfoNames.put("cadm_publicity", ResManager.loadKDString("公示", "BosMessageService_0", "tdc-cadm-business"));
        // 评议记录
        billInfoNames.put("cadm_reviewbill", ResManager.loadKDString("评议记录", "BosMessageService_1", "tdc-cadm-business"));
        // 考察记录
        billInfoNames.put("cadm_examinebill", ResManager.loadKDString("考察记录", "BosMessageService_2", "tdc-cadm-business"));
        // 发布
        billInfoNames.put("cadm_appointrelease", ResManager.loadKDString("发布", "BosMessageService_3", "tdc-cadm-business"));
        // 资格审查
        billInfoNames.put("cadm_appointaudit", ResManager.loadKDString("资格审查", "BosMessageService_4", "tdc-cadm-business"));
        // 签发
        billInfoNames.put("cadm_appointissue", ResManager.loadKDString("签发", "BosMessageService_5", "tdc-cadm-business"));
        // 评议协作
        billInfoNames.put("cadm_reviewhelpbill", ResManager.loadKDString("评议协作", "BosMessageService_6", "tdc-cadm-business"));
        // 考察协作
        billInfoNames.put("cadm_examinecooperate", ResManager.loadKDString("考察协作", "BosMessageService_7", "tdc-cadm-business"));
        // 免职申请
        billInfoNames.put("cadm_dismissbill", ResManager.loadKDString("免职申请", "BosMessageService_8", "tdc-cadm-business"));
        // 任命提名
        billInfoNames.put("cadm_nominatebill", ResManager.loadKDString("任命提名", "BosMessageService_9", "tdc-cadm-business"));
        // 干部任免
        billInfoNames.put("cadm_nominatedata", ResManager.loadKDString("干部任免", "BosMessageService_10", "tdc-cadm-business"));
        // 转正考察协作
        billInfoNames.put("cadm_expedcooperate", ResManager.loadKDString("转正考察协作", "BosMessageService_11", "tdc-cadm-business"));

        return billInfoNames.get(entityNumber);
    }

    /**
     * 发送消息+记录
     *
     * @param contentUrl 跳转到业务单据的url
     * @param userIds 消息接收人list
     * @param tempNumber 模板编码
     * @return 消息id
     */
    public static long sendAndRecordMessage(String contentUrl, List<Long> userIds, Long bizDataId, String entityNumber, String tempNumber) {
        // 构建消息
        MessageInfo messageInfo = new MessageInfo();

        // 标题占位，内容由模板决定
        messageInfo.setTitle("title");

        // Unlike sendTemplateMessage, the entity number and business id are used as given. No tag
        // is set.
        messageInfo.setBizDataId(bizDataId);
        messageInfo.setEntityNumber(entityNumber);

        // 模板code
        messageInfo.setTemplateNumber(tempNumber);
        // The type is the fixed string "message", matching the other send paths.
        messageInfo.setType("message");

        messageInfo.setContentUrl(contentUrl);

        // 设置接收人
        messageInfo.setUserIds(userIds);

        // 设置发送人(当前用户)
        Long senderId = RequestContext.get().getCurrUserId();
        // The long user id is boxed here and passed to both the message and the record.
        messageInfo.setSenderId(senderId);
        // 设置发送时间
        messageInfo.setSendTime(new Date());

        // 发送消息
        long msgId = MessageCenterServiceHelper.sendMessage(messageInfo);

        // 记录发送的消息
        msgMaintainApplicationService.addNewAfterSendMessage(msgId, senderId, entityNumber, tempNumber, bizDataId);

        // The returned id is the one a caller later passes to retractMessage.
        return msgId;
    }

    /**
     * 撤回消息
     * @param messageId 消息id
     */
    public static void retractMessage(Long messageId) {
        // Takes the id returned by one of the send methods.
        MessageCenterServiceHelper.retractMessage(messageId);
    }
}
