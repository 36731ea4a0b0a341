package com.pspdfkit.framework;

import android.support.v7.widget.RecyclerView;

/** Told as the user lifts, moves and drops an item of a grid. */
public interface ItemDragListener {
    void onItemLift(RecyclerView.ViewHolder viewHolder);

    void onItemDrop(RecyclerView.ViewHolder viewHolder);

    void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
}
