// Stand-in for the DraggableTreeView library (com.allyants), written from RANKFormView: a vertical
// list of the root's children, one row each; dragging a row up or down reorders the nodes and
// reports the start, each change of place and the end (with the new order) to the callback.
package com.allyants.draggabletreeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DraggableTreeView extends LinearLayout {

    private SimpleTreeViewAdapter adapter;
    private DragItemCallback callback;
    private final int touchSlop;
    private int dragIndex = -1;
    private float downY;
    private boolean dragging;

    public DraggableTreeView(Context context) {
        this(context, null);
    }

    public DraggableTreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableTreeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragItemListener(DragItemCallback callback) {
        this.callback = callback;
    }

    public void setAdapter(SimpleTreeViewAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        TreeNode root = adapter.getRoot();
        if (root == null) return;
        // Only the root's direct children get rows, one level deep. The library's tree view also
        // shows deeper nodes under their parents.
        for (TreeNode node : root.getChildren()) {
            addView(adapter.getView(node, this));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragIndex = rowAt(ev.getY());
                downY = ev.getY();
                dragging = false;
                return dragIndex >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex < 0) return false;
                if (!dragging && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(dragIndex);
                }
                if (dragging) {
                    int target = rowAt(ev.getY());
                    if (target < 0) target = ev.getY() < 0 ? 0 : getChildCount() - 1;
                    moveTo(target);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) endDrag();
                dragIndex = -1;
                return true;
            default:
                return false;
        }
    }

    private int rowAt(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (y >= child.getTop() && y < child.getBottom()) return i;
        }
        return -1;
    }

    private List<TreeNode> nodes() {
        return adapter.getRoot().getChildren();
    }

    private void startDrag(int index) {
        dragIndex = index;
        dragging = true;
        View row = getChildAt(index);
        row.setAlpha(0.5f);
        if (callback != null) callback.onStartDrag(row, nodes().get(index));
    }

    private void moveTo(int target) {
        if (target == dragIndex || target < 0 || target >= getChildCount()) return;
        View row = getChildAt(dragIndex);
        TreeNode node = nodes().remove(dragIndex);
        nodes().add(target, node);
        removeViewAt(dragIndex);
        addView(row, target);
        dragIndex = target;
        if (callback != null) callback.onChangedPosition(row, node, adapter.getRoot(), target);
    }

    private void endDrag() {
        View row = getChildAt(dragIndex);
        row.setAlpha(1f);
        dragging = false;
        if (callback != null) {
            callback.onEndDrag(row, nodes().get(dragIndex), adapter.getRoot(), dragIndex,
                    new ArrayList<>(nodes()));
        }
    }

    public interface DragItemCallback {
        void onStartDrag(View item, TreeNode node);

        void onChangedPosition(View item, TreeNode child, TreeNode parent, int position);

        void onEndDrag(View item, TreeNode child, TreeNode parent, int position, ArrayList<TreeNode> listNode);
    }
}
