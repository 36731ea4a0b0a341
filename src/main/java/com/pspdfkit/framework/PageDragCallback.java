/*
 * Connects an ItemTouchHelper to an ItemDragListener, so the listener hears when a drag picks up
 * an item, each time it passes over another, and when it ends.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/** Lets pages of the grid be dragged to a new place after a long press, in any direction. */
public final class PageDragCallback extends ItemTouchHelper.Callback {
    @NonNull private final ItemDragListener listener;

    public PageDragCallback(@NonNull ItemDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drags are allowed up, down, left and right; no swipe flags are given, so swiping is off.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onItemMove(viewHolder, target);
        // Returns true, so the helper treats the dragged item as moved to the target's place.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Pages are not swiped away.
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // A null holder comes with the idle state when a drag ends, so only a real drag start is
        // passed on.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            listener.onItemLift(viewHolder);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // clearView runs when the interaction with the item ends, so the listener hears the drop
        // here.
        listener.onItemDrop(viewHolder);
    }
}
