// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private String parentId;
    private String id;
    private String text;
    private boolean isOpened;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode() { }
    public TreeNode(String parentId, String id, String text) {
        this.parentId = parentId;
        this.id = id;
        this.text = text;
    }
    public String getParentId() { return parentId; }
    public String getId() { return id; }
    public void setIsOpened(boolean opened) { this.isOpened = opened; }
    public boolean getIsOpened() { return isOpened; }
    public void addChild(TreeNode child) { children.add(child); }
    public List<TreeNode> getChildren() { return children; }
    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
