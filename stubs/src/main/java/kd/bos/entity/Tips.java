// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private String triggerType;
    private String type;
    private String billno;
    private String iconClassName;
    private boolean showIcon;
    private LocaleString content;

    public Tips() { }
    public void setTriggerType(String type) { this.triggerType = type; }
    public String getTriggerType() { return triggerType; }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setBillno(String billno) { this.billno = billno; }
    public String getBillno() { return billno; }
    public void setIconClassName(String name) { this.iconClassName = name; }
    public String getIconClassName() { return iconClassName; }
    public void setShowIcon(boolean show) { this.showIcon = show; }
    public boolean isShowIcon() { return showIcon; }
    public void setContent(LocaleString content) { this.content = content; }
    public LocaleString getContent() { return content; }
}
