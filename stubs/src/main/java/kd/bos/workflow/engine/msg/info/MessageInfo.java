// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.workflow.engine.msg.info;

import java.util.Date;
import java.util.List;

public class MessageInfo {
    private Long bizDataId;
    private String entityNumber;
    private String type;
    private String title;
    private String content;
    private String contentUrl;
    private List<Long> userIds;
    private Date sendTime;
    private String tag;
    private String templateNumber;
    private Long senderId;

    public MessageInfo() { }
    public void setBizDataId(Long id) { this.bizDataId = id; }
    public Long getBizDataId() { return bizDataId; }
    public void setEntityNumber(String number) { this.entityNumber = number; }
    public String getEntityNumber() { return entityNumber; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setContent(String content) { this.content = content; }
    public String getContent() { return content; }
    public void setContentUrl(String url) { this.contentUrl = url; }
    public String getContentUrl() { return contentUrl; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public List<Long> getUserIds() { return userIds; }
    public void setSendTime(Date time) { this.sendTime = time; }
    public Date getSendTime() { return sendTime; }
    public void setTag(String tag) { this.tag = tag; }
    public String getTag() { return tag; }
    public void setTemplateNumber(String number) { this.templateNumber = number; }
    public String getTemplateNumber() { return templateNumber; }
    public void setSenderId(Long senderId) { this.senderId = senderId; }
    public Long getSenderId() { return senderId; }
}
