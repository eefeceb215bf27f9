// Stand-in for the DraggableTreeView library's TreeNode, written from RANKFormView: a node holding
// any data object and its ordered children.
package com.allyants.draggabletreeview;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final Object data;
    private final List<TreeNode> children = new ArrayList<>();

    public TreeNode(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }
}
