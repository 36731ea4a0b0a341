/*
 * Shows the document editor's pages as a vertical grid of thumbnails and keeps that grid in step
 * with page edits and drag reordering. setDocument builds one SelectionState, one
 * DocumentEditorAdapter and an ItemTouchHelper wrapping a PageDragCallback over this view, but the
 * adapter only goes on screen through restoreAdapter. attachEditor then gives the adapter the
 * editor and turns on dragging, and detachEditor undoes both. Page insert, move and remove
 * callbacks become adapter notifications followed by selectionState.update(). Drag callbacks
 * change the lifted item's look, swap selection membership, and pass each move to the grid
 * listener.
 */
package com.pspdfkit.framework.views.document.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.ActionModeConfig;
import com.pspdfkit.framework.DocumentEditorAdapter;
import com.pspdfkit.framework.DocumentEditorContract;
import com.pspdfkit.framework.ItemDragListener;
import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.PageDragCallback;
import com.pspdfkit.framework.PageGridItemView;
import com.pspdfkit.framework.PageGridView;
import com.pspdfkit.framework.PageViewHolder;
import com.pspdfkit.framework.SelectionState;
import com.pspdfkit.framework.jni.DocumentEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Page grid of the document editor, backed by a standard Android {@link RecyclerView}. */
public class DocumentEditorRecyclerView extends RecyclerView implements PageGridView, ItemDragListener {
    /** Always reference the adapter directly, in case it's not set by the recycler view yet. */
    @Nullable private DocumentEditorAdapter adapter;
    /**
     * Receives movePage calls during drags; whatever value it holds when setDocument runs is what
     * gets passed to the new adapter, so set it first.
     */
    @Nullable private DocumentEditorContract gridListener;

    /**
     * Only assigned by setDocument and only read as a readiness check in attachEditor.
     */
    @Nullable private PSPDFDocument document;
    /**
     * Created by setDocument; togglePageSelection, getSelectedPages, onItemMove and the insert,
     * move and remove callbacks read it, so they require setDocument to have run.
     */
    private SelectionState selectionState;
    /**
     * Created in setDocument but attached only in attachEditor, so drag reordering works only
     * while an editor is attached.
     */
    private ItemTouchHelper itemTouchHelper;

    /**
     * Three columns in portrait, five otherwise; read once from the configuration when the view is
     * built, so it stays fixed for this instance.
     */
    private int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;

    public DocumentEditorRecyclerView(Context context) {
        this(context, null);
    }

    public DocumentEditorRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DocumentEditorRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Non-reversed vertical grid with spanCount columns, so page i sits at row i / spanCount.
        setLayoutManager(new GridLayoutManager(context, spanCount, GridLayoutManager.VERTICAL, false));
    }

    @Override
    public final void togglePageSelection(int pageIndex) {
        final SelectionState sState = selectionState;

        // Only holders currently bound are known, so a page scrolled off screen has no holder and
        // its selection is left unchanged apart from the warning.
        final PageViewHolder pageViewHolder = sState.boundViewHolders.getHolderAt(pageIndex);
        if (pageViewHolder != null) {
            sState.toggleSelection(pageViewHolder);
        } else {
            PDFLog.logWarning(1, "PSPDFKit.DocumentEditor",
                    "Could not toggle selection for view holder at position " + pageIndex + " since" +
                            "no view holder for that position was known.", new Object[0]);
        }
    }

    @Override
    public final void restoreAdapter() {
        if (adapter != null) {
            setAdapter(adapter);
        }
    }

    @Override
    public final void clearAdapter() {
        // Unlike releaseAdapter, this keeps the adapter field, so restoreAdapter can put the same
        // adapter back.
        setAdapter(null);
    }

    @Override
    public final void releaseAdapter() {
        setAdapter(null);
        // With the field cleared, every page callback below does nothing until setDocument builds
        // a new adapter.
        adapter = null;
    }

    @Override
    public final void attachEditor(@NonNull ActionModeConfig actionModeConfig, @NonNull DocumentEditor documentEditor) {
        if (document == null || adapter == null) {
            return;
        }

        // Enables drag reordering on this view; the callbacks come back through the
        // ItemDragListener methods below.
        itemTouchHelper.attachToRecyclerView(this);
        adapter.documentEditor = documentEditor;

        if (selectionState != null) {
            selectionState.setActive(true);
            selectionState.actionModeConfig = actionModeConfig;
        }
    }

    @Override
    public final void detachEditor() {
        if (adapter == null) {
            return;
        }

        itemTouchHelper.attachToRecyclerView(null);
        adapter.documentEditor = null;
        // Rebinds every item so no view keeps showing state from the editor that was just removed.
        adapter.notifyDataSetChanged();

        if (selectionState != null) {
            selectionState.setActive(false);
            selectionState.actionModeConfig = null;
        }
    }

    @Override
    public void setDocumentEditorPageGridListener(@NonNull DocumentEditorContract documentEditorPageGridListener) {
        gridListener = documentEditorPageGridListener;
    }

    @Override
    public final void clearGridListener() {
        gridListener = null;
    }

    @Override
    public final void setDocument(@Nullable PSPDFDocument document, @NonNull PSPDFConfiguration configuration) {
        // A null document, or one with no internal object, leaves the previous document, selection
        // state and adapter in place.
        if (document == null || document.getInternal() == null) {
            return;
        }

        // The item size comes from getWidth(), which is 0 before the first layout, so the size
        // depends on when this is called.
        this.document = document;

        // Create the appropriate state.
        selectionState = new SelectionState();

        // Create the adapter with the target grid size.
        adapter = new DocumentEditorAdapter(getContext().getApplicationContext(), document, gridListener, selectionState, configuration, PageGridItemView.computeItemSize(getWidth(), spanCount));

        // Finally attach the event handlers and callbacks.
        itemTouchHelper = new ItemTouchHelper(new PageDragCallback(this));
    }

    @Override
    public final void onPageInserted(int pageIndex, boolean scrollTo) {
        if (adapter != null) { // It's possible for this method to be called before the view is actually ready.
            adapter.notifyItemInserted(pageIndex);
            // Selection is refreshed after the adapter learns of the shift, so it sees the new
            // positions.
            selectionState.update();
            if (scrollTo) {
                scrollToPosition(pageIndex);
            }
        }
    }

    @Override
    public final void onPageMoved(int fromIndex, int toIndex) {
        if (adapter != null) {
            adapter.notifyItemMoved(fromIndex, toIndex);
            // Both endpoints are also rebound so their content matches the positions they now
            // occupy.
            adapter.notifyItemChanged(fromIndex);
            adapter.notifyItemChanged(toIndex);
            selectionState.update();
        }
    }

    @Override
    public final void onPageRemoved(int pageIndex) {
        if (adapter != null) {
            adapter.notifyItemRemoved(pageIndex);
            selectionState.update();
        }
    }

    @Override
    public final void onPagesRemoved(@NonNull HashSet<Integer> pageIndexes) {
        if (adapter != null) {
            // Only perform bulk removing if we actually have an adapter.
            // It's possible for this method to be called before the view is actually ready.
            // Remove bottom positions first, since we otherwise have to deal
            // with the index creep.
            List<Integer> indexes = new ArrayList<>(pageIndexes);
            // Highest index first: for {2, 5}, removing 5 then 2 keeps both correct; removing 2
            // first would shift page 5 to position 4.
            Collections.sort(indexes, Collections.reverseOrder());
            for (int pageIndex : indexes) {
                adapter.notifyItemRemoved(pageIndex);
            }

            selectionState.update();
        }
    }

    @Override
    public final void onPagesInserted(@NonNull HashSet<Integer> pageIndexes) {
        if (adapter != null) {
            // Insert at bottom positions first, since we otherwise have to deal
            // with the index creep.
            List<Integer> indexes = new ArrayList<>(pageIndexes);
            Collections.sort(indexes, Collections.reverseOrder());
            for (int pageIndex : indexes) {
                // Each notification is one past the given index; for {1, 3} this notifies 4, then
                // 2.
                adapter.notifyItemInserted(pageIndex + 1);
            }

            selectionState.update();
        }
    }

    @Override
    public final void onPageChanged(int pageIndex) {
        if (adapter != null) {
            adapter.notifyItemChanged(pageIndex);
        }
    }

    @Override
    public final void onPagesChanged(@NonNull HashSet<Integer> pageIndexes) {
        // Each change is independent, so the unspecified HashSet iteration order does not matter.
        for (int pageIndex : pageIndexes) {
            onPageChanged(pageIndex);
        }
    }

    @Override
    public final void notifyPageChanged(int pageIndex) {
        if (adapter != null) {
            adapter.notifyItemChanged(pageIndex);
        }
    }

    @NonNull
    @Override
    public HashSet<Integer> getSelectedPages() {
        // The live set is returned, not a copy, so a caller that changes it changes the selection
        // itself.
        return selectionState.selectedPages;
    }

    // region ItemDragListener

    @Override
    public final void onItemLift(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof PageViewHolder) {
            final PageViewHolder holder = (PageViewHolder)viewHolder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Raises the lifted item by 6 and onItemDrop lowers it by the same amount;
                // setElevation exists only from API 21.
                holder.itemView.setElevation(holder.itemView.getElevation() + 6);
            }
            final PageGridItemView pageItemView = (PageGridItemView)holder.itemView;
            // An activated page grows to 1.2 and any other page to 1.025; onItemDrop scales back
            // to 1 from the same values.
            if (pageItemView.pageView.isActivated()) {
                PageGridItemView.animateScale(pageItemView.pageView, 1, 1.2f);
            } else {
                PageGridItemView.animateScale(pageItemView.pageView, 1, 1.025f);
            }

            if (holder.dragListener != null) {
                holder.dragListener.onDragStarted();
            }
            // Marks the page as dragging until onItemDrop clears the flag.
            holder.pageState.dragging = true;
        }
    }

    @Override
    public final void onItemDrop(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof PageViewHolder) {
            final PageViewHolder holder = (PageViewHolder)viewHolder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.itemView.setElevation(holder.itemView.getElevation() - 6);
            }
            final PageGridItemView pageItemView = (PageGridItemView)holder.itemView;
            if (pageItemView.pageView.isActivated()) {
                PageGridItemView.animateScale(pageItemView.pageView, 1.2f, 1);
            } else {
                PageGridItemView.animateScale(pageItemView.pageView, 1.025f, 1);
            }

            if (holder.dragListener != null) {
                holder.dragListener.onDragEnded();
            }
            holder.pageState.dragging = false;
        }
    }

    @Override
    public final void onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Positions are read before notifyItemMoved, so they are still the pre-move indexes.
        final int fromPageIndex = viewHolder.getAdapterPosition();
        final int toPageIndex = target.getAdapterPosition();

        // Swap the selected state of the pages.
        final SelectionState sState = selectionState;
        final boolean fromIsSelected = sState.selectedPages.contains(fromPageIndex);
        // Selection follows the page: if page 2 is selected and 4 is not, a move 2→4 removes 2 and
        // adds 4. When both or neither are selected, nothing changes.
        if (fromIsSelected != sState.selectedPages.contains(toPageIndex)) {
            if (fromIsSelected) {
                sState.selectedPages.remove(fromPageIndex);
                sState.selectedPages.add(toPageIndex);
            } else {
                sState.selectedPages.remove(toPageIndex);
                sState.selectedPages.add(fromPageIndex);
            }
        }

        if (gridListener != null) {
            // Hands the move to the editor logic; the adapter is notified afterwards so the grid
            // shows the new order.
            gridListener.movePage(fromPageIndex, toPageIndex);
        }

        if (adapter != null) {
            adapter.notifyItemMoved(fromPageIndex, toPageIndex);
        }
    }

    // endregion
}
