/*
 * Page count and page sizes come from the editor while the documentEditor field is set, and from
 * the document otherwise. Each bind registers the holder with the selection state, shows the
 * selection and a 1-based label, and renders a thumbnail fitted to itemSize in the background,
 * cancelling that holder's earlier render. Click handlers read the holder's current adapter
 * position, not the position it was bound to. Recycling cancels the render and unregisters the
 * holder.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.DocumentEditor;
import com.pspdfkit.utils.Size;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The pages of the editor's grid: the document's pages, or the editor's while an editing session
 * runs. A tap shows the page (or selects it while editing); a long press starts selecting.
 */
public final class DocumentEditorAdapter extends RecyclerView.Adapter<PageViewHolder> {
    @NonNull private final Context context;
    @NonNull private final PSPDFDocument document;
    @Nullable private final DocumentEditorContract gridListener;
    @NonNull private final SelectionState selectionState;
    @NonNull private final PSPDFConfiguration configuration;
    /**
     * Side of a square grid cell in pixels; zero or less means it is worked out when the first
     * view holder is created.
     */
    private int itemSize;
    /** Set while an editing session runs. */
    @Nullable public DocumentEditor documentEditor;

    public DocumentEditorAdapter(@NonNull Context context, @NonNull PSPDFDocument document, @Nullable DocumentEditorContract gridListener,
                                 @NonNull SelectionState selectionState, @NonNull PSPDFConfiguration configuration, int itemSize) {
        this.context = context;
        this.document = document;
        this.gridListener = gridListener;
        this.selectionState = selectionState;
        this.configuration = configuration;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        // While editing, the count is the editor's, so it follows pages added or removed during
        // the session.
        return documentEditor != null ? documentEditor.getPageCount() : document.getPageCount();
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Example: a 900 px wide parent gives PageGridItemView.computeItemSize(900, 3); before
        // layout, the screen width is used instead.
        if (itemSize <= 0) {
            // The grid was not laid out when the adapter was made; three columns of its width.
            itemSize = PageGridItemView.computeItemSize(parent.getWidth() > 0 ? parent.getWidth()
                    : parent.getResources().getDisplayMetrics().widthPixels, 3);
        }
        final PageViewHolder holder = new PageViewHolder(new PageGridItemView(parent.getContext(), itemSize,
                ContextCompat.getColor(parent.getContext(), R.color.pspdf__color)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time; it can be -1 while the list is changing, which is why showPage
                // checks it first.
                int position = holder.getAdapterPosition();
                // While selecting, a tap toggles the page even when there is no listener.
                if (selectionState.isActive()) {
                    selectionState.toggleSelection(holder);
                } else if (gridListener != null && position >= 0) {
                    gridListener.showPage(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                // A long press starts selecting only when no selection is active; returning false
                // otherwise leaves the press unhandled.
                if (!selectionState.isActive() && gridListener != null && position >= 0) {
                    gridListener.startSelectionAt(position);
                    return true;
                }
                return false;
            }
        });
        // The floating action button is hidden while a page is being dragged and shown again when
        // the drag ends.
        holder.dragListener = new PageViewHolder.DragListener() {
            @Override
            public void onDragStarted() {
                if (gridListener != null) {
                    gridListener.hideFab();
                }
            }

            @Override
            public void onDragEnded() {
                if (gridListener != null) {
                    gridListener.showFab();
                }
            }
        };
        return holder;
    }

    @Override
    public void onBindViewHolder(final PageViewHolder holder, int position) {
        // Registers the holder under this position so the selection state can reach the bound view
        // later.
        selectionState.boundViewHolders.bind(position, holder);
        holder.pageItemView.pageView.setActivated(selectionState.selectedPages.contains(position));
        holder.pageItemView.pageLabel.setText(String.valueOf(position + 1));
        // Clearing the old image keeps a recycled holder from showing another page until its own
        // render arrives.
        holder.pageItemView.pageView.setImageDrawable(null);

        Size pageSize = documentEditor != null ? documentEditor.getRotatedPageSize(position) : document.getPageSize(position);
        // Fits the page inside the cell. Example: itemSize 200 and a 600 × 800 page give scale
        // 0.25, so the bitmap is 150 × 200.
        float scale = Math.min(itemSize / pageSize.width, itemSize / pageSize.height);
        // Bitmap.createBitmap rejects zero sizes, so each side is at least 1 px.
        int width = Math.max(1, (int) (pageSize.width * scale));
        int height = Math.max(1, (int) (pageSize.height * scale));
        Observable<Bitmap> render = documentEditor != null
                ? PageRenderer.renderEditorPage(documentEditor, position, Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888),
                        configuration.getBackgroundColor(), configuration.isInvertColors(), configuration.isToGrayscale())
                : PageRenderer.renderPage(context, document.getInternal(), position, width, height,
                        configuration.getBackgroundColor(), configuration.isInvertColors(), configuration.isToGrayscale(), null);
        final int boundPosition = position;
        // A render still running for this holder's earlier position is dropped, so it cannot
        // deliver a bitmap later.
        if (holder.renderSubscription != null) {
            holder.renderSubscription.unsubscribe();
        }
        holder.renderSubscription = render.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                // The holder may have been moved or rebound before the bitmap arrived; the bitmap
                // is set only if it still sits at the position it was rendered for.
                if (holder.getAdapterPosition() == boundPosition) {
                    holder.pageItemView.pageView.setImageBitmap(bitmap);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed render is only logged, and that cell stays blank.
                PDFLog.logErrorNoCodeWithThrowable("PSPDFKit.DocumentEditor", throwable, "Page " + boundPosition + " could not be rendered.");
            }
        });
    }

    @Override
    public void onViewRecycled(PageViewHolder holder) {
        if (holder.renderSubscription != null) {
            holder.renderSubscription.unsubscribe();
            holder.renderSubscription = null;
        }
        // Unbinding stops the selection state from updating a holder that now shows nothing.
        selectionState.boundViewHolders.unbind(holder);
    }
}
