package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import rx.Subscription;

/** A page cell of the editor's grid. */
public final class PageViewHolder extends RecyclerView.ViewHolder {

    /** Told when the user starts and stops dragging the page. */
    public interface DragListener {
        void onDragStarted();

        void onDragEnded();
    }

    /** What is going on with the page of the cell. */
    public static final class PageState {
        public boolean dragging;
    }

    @NonNull public final PageGridItemView pageItemView;
    @NonNull public final PageState pageState = new PageState();
    @Nullable public DragListener dragListener;
    /** The render of the page the cell waits for. */
    @Nullable Subscription renderSubscription;

    public PageViewHolder(@NonNull PageGridItemView itemView) {
        super(itemView);
        this.pageItemView = itemView;
    }
}
