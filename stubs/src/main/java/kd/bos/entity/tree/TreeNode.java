// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.entity.tree;
import java.util.*; import java.math.BigDecimal; import java.io.InputStream; import java.util.concurrent.ExecutorService;

public class TreeNode {
    public TreeNode() { }
    public TreeNode(String parentId, String id, String text) { }
    public String getId() { return null; }
    public void setIsOpened(boolean opened) { }
    public void addChild(kd.bos.entity.tree.TreeNode child) { }
    public void setText(String text) { }
}
