// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.tree;

/** A tree node by id; its text, parent, children and open state are taken and not kept. */
public class TreeNode {
    private String id;

    public TreeNode() { }
    public TreeNode(String parentId, String id, String text) {
        this.id = id;
    }
    public String getId() { return id; }
    public void setIsOpened(boolean opened) { }
    public void addChild(TreeNode child) { }
    public void setText(String text) { }
}
