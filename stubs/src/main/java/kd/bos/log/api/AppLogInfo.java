// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.log.api;

public class AppLogInfo {
    private String bizAppID;
    private String bizObjID;
    private String opName;
    private String opDescription;

    public AppLogInfo() { }
    public void setBizAppID(String id) { this.bizAppID = id; }
    public String getBizAppID() { return bizAppID; }
    public void setBizObjID(String id) { this.bizObjID = id; }
    public String getBizObjID() { return bizObjID; }
    public void setOpName(String name) { this.opName = name; }
    public String getOpName() { return opName; }
    public void setOpDescription(String desc) { this.opDescription = desc; }
    public String getOpDescription() { return opDescription; }
}
