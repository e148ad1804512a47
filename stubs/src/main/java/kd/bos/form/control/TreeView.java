// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    private final List<TreeNode> nodes = new ArrayList<>();
    private final TreeState treeState = new TreeState();

    public void deleteAllNodes() {
        nodes.clear();
        treeState.getSelectedNodeId().clear();
    }
    public void addNode(TreeNode node) { nodes.add(node); }
    public List<TreeNode> getNodes() { return nodes; }
    public TreeState getTreeState() { return treeState; }
}
