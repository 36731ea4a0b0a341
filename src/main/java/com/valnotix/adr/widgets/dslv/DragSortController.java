package com.valnotix.adr.widgets.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touches on a {@link DragSortListView} into drags and removals: a row is dragged by its
 * handle view and dropped on the row under the finger when it is lifted; a tap on a row's remove
 * view removes the row.
 */
public class DragSortController implements View.OnTouchListener {
    /** Drag starts when the handle is touched. */
    public static final int ON_DOWN = 0;
    /** Drag starts when the handle is touched and the finger moves. */
    public static final int ON_DRAG = 1;
    /** A tap on the remove view removes the row. */
    public static final int CLICK_REMOVE = 0;

    private final DragSortListView listView;
    private int dragHandleId;
    private int clickRemoveId;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int dragInitMode = ON_DOWN;
    private int removeMode = CLICK_REMOVE;

    private int downPosition = -1;
    private boolean onHandle;
    private boolean onRemove;
    private boolean dragging;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setClickRemoveId(int id) {
        clickRemoveId = id;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        removeMode = mode;
    }

    /** Whether the point of the list falls on the view with the id in the row at the position. */
    private boolean hits(int position, int viewId, int x, int y) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View target = row == null || viewId == 0 ? null : row.findViewById(viewId);
        if (target == null || target.getVisibility() != View.VISIBLE) {
            return false;
        }
        Rect rect = new Rect();
        target.getHitRect(rect);
        rect.offset(row.getLeft(), row.getTop());
        for (View parent = (View) target.getParent(); parent != row && parent != null; parent = (View) parent.getParent()) {
            rect.offset(parent.getLeft(), parent.getTop());
        }
        return rect.contains(x, y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = listView.pointToPosition(x, y);
                onHandle = downPosition >= 0 && sortEnabled && listView.isDragEnabled() && hits(downPosition, dragHandleId, x, y);
                onRemove = downPosition >= 0 && removeEnabled && removeMode == CLICK_REMOVE && hits(downPosition, clickRemoveId, x, y);
                dragging = onHandle && dragInitMode == ON_DOWN;
                return onHandle || onRemove;
            case MotionEvent.ACTION_MOVE:
                if (onHandle) {
                    dragging = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    int to = listView.pointToPosition(x, y);
                    if (to < 0) {
                        to = y < 0 ? 0 : listView.getCount() - 1;
                    }
                    listView.drop(downPosition, to);
                } else if (onRemove && hits(downPosition, clickRemoveId, x, y)) {
                    listView.removeItem(downPosition);
                }
                boolean handled = dragging || onRemove;
                reset();
                return handled;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return false;
            default:
                return false;
        }
    }

    private void reset() {
        downPosition = -1;
        onHandle = false;
        onRemove = false;
        dragging = false;
    }
}
