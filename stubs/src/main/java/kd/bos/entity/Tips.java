// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** A field tip: its type and bill form are kept; the display settings are taken and not kept. */
public class Tips {
    private String type;
    private String billno;

    public Tips() { }
    public void setTriggerType(String type) { }
    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
    public void setBillno(String billno) { this.billno = billno; }
    public String getBillno() { return billno; }
    public void setIconClassName(String name) { }
    public void setShowIcon(boolean show) { }
    public void setContent(LocaleString content) { }
}
