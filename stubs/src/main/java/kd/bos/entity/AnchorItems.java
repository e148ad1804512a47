// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

public class AnchorItems {
    private String target;
    private String caption;

    public AnchorItems() { }
    public void setTarget(String target) { this.target = target; }
    public String getTarget() { return target; }
    public void setCaption(String caption) { this.caption = caption; }
    public String getCaption() { return caption; }
}
