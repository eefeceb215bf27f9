// Stand-in for the DraggableTreeView library's SimpleTreeViewAdapter, written from RANKFormView:
// holds the root node and makes one text row per node, showing the node's data.
package com.allyants.draggabletreeview;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SimpleTreeViewAdapter {

    private final Context context;
    private final TreeNode root;

    public SimpleTreeViewAdapter(Context context, TreeNode root) {
        this.context = context;
        this.root = root;
    }

    TreeNode getRoot() {
        return root;
    }

    View getView(TreeNode node, ViewGroup parent) {
        TextView row = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        row.setText(String.valueOf(node.getData()));
        return row;
    }
}
