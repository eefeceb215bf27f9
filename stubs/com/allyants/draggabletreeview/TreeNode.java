// Stand-in for the DraggableTreeView library's TreeNode, written from RANKFormView: a node holding
// any data object, its ordered children and its parent.
package com.allyants.draggabletreeview;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final Object data;
    private final List<TreeNode> children = new ArrayList<>();
    private TreeNode parent;

    public TreeNode(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public TreeNode getParent() {
        return parent;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }
}
