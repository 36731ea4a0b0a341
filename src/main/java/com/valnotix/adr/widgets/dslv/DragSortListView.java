package com.valnotix.adr.widgets.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place and removed, as its {@link DragSortController}
 * sees the touches. The list itself reports the result; the owner reorders or removes the data.
 */
public class DragSortListView extends ListView {

    /** A row moved from one position to another. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** A row was removed. */
    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener dropListener;
    private RemoveListener removeListener;
    private boolean dragEnabled = true;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** The controller that decides which touches drag or remove rows; it listens through onTouch. */
    public void setFloatViewManager(DragSortController controller) {
        setOnTouchListener(controller);
    }

    void drop(int from, int to) {
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }
}
