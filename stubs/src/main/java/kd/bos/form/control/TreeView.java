// Stand-in for the host platform: a plain in-memory replacement written from this project's callers.
package kd.bos.form.control;

import kd.bos.entity.tree.TreeNode;

public class TreeView extends Control {
    private final TreeState treeState = new TreeState();

    public void deleteAllNodes() {
        treeState.getSelectedNodeId().clear();
    }
    public void addNode(TreeNode node) { }
    public TreeState getTreeState() { return treeState; }
}
