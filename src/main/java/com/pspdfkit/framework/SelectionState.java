package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import java.util.HashSet;

/** The pages selected in the editor's grid, and the cells that show them. */
public final class SelectionState {

    /** The cells bound now, by page index. */
    public static final class BoundViewHolders {
        @NonNull private final SparseArray<PageViewHolder> holders = new SparseArray<>();

        @Nullable
        public PageViewHolder getHolderAt(int pageIndex) {
            return holders.get(pageIndex);
        }

        void bind(int pageIndex, @NonNull PageViewHolder holder) {
            int old = holders.indexOfValue(holder);
            if (old >= 0) {
                holders.removeAt(old);
            }
            holders.put(pageIndex, holder);
        }

        void unbind(@NonNull PageViewHolder holder) {
            int index = holders.indexOfValue(holder);
            if (index >= 0) {
                holders.removeAt(index);
            }
        }
    }

    @NonNull public final HashSet<Integer> selectedPages = new HashSet<>();
    @NonNull public final BoundViewHolders boundViewHolders = new BoundViewHolders();
    /** The action mode of the editing session, refreshed when the selection changes. */
    @Nullable public ActionModeConfig actionModeConfig;
    private boolean active;

    public boolean isActive() {
        return active;
    }

    /** Selecting is possible only while editing; leaving it drops the selection. */
    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            selectedPages.clear();
        }
        update();
    }

    public void toggleSelection(@NonNull PageViewHolder holder) {
        int pageIndex = holder.getAdapterPosition();
        if (!active || pageIndex < 0) {
            return;
        }
        if (!selectedPages.remove(pageIndex)) {
            selectedPages.add(pageIndex);
        }
        update();
    }

    /** Shows each bound cell as selected or not, and refreshes the action mode's items. */
    public void update() {
        for (int i = 0; i < boundViewHolders.holders.size(); i++) {
            PageViewHolder holder = boundViewHolders.holders.valueAt(i);
            holder.pageItemView.pageView.setActivated(selectedPages.contains(boundViewHolders.holders.keyAt(i)));
        }
        if (actionModeConfig != null && actionModeConfig.actionMode != null) {
            actionModeConfig.actionMode.invalidate();
        }
    }
}
