// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.workflow.engine.msg.info;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class MessageInfo {
    public MessageInfo() { }
    public void setBizDataId(Long id) { }
    public void setEntityNumber(String number) { }
    public void setType(String type) { }
    public void setTitle(String title) { }
    public void setContent(String content) { }
    public void setContentUrl(String url) { }
    public void setUserIds(List<Long> userIds) { }
    public void setSendTime(Date time) { }
    public void setTag(String tag) { }
    public void setTemplateNumber(String number) { }
    public void setSenderId(Long senderId) { }
}
