// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity;

/** An anchor item: taken and not kept (nothing here draws it). */
public class AnchorItems {
    public AnchorItems() { }
    public void setTarget(String target) { }
    public void setCaption(String caption) { }
}
