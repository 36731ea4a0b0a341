/*
 * Looks up or creates the optional viewer views according to the activity configuration, hides
 * layout views the configuration turns off, and collects the toggleable ones (thumbnail grid,
 * search, outline, document editor) in a list. That list drives handing out the document,
 * registering listeners and finding a view by type. The thumbnail bar also gets the document but
 * is not in the list, so this class never shows or hides it. showView keeps at most one view
 * active, hiding the old one before showing the new one; both toggleView methods build on it, and
 * the active type is saved to and restored from a Bundle by name.
 */
package com.pspdfkit.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.DocumentEditorView;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.search.PSPDFSearchView;
import com.pspdfkit.ui.search.PSPDFSearchViewInline;

import java.util.ArrayList;
import java.util.List;

/**
 * The views around a viewer's pages, found in the activity's layout: thumbnail bar and grid,
 * search, outline, page number overlay and document editor. At most one of the views that can be
 * toggled is shown at a time.
 */
public final class PSPDFViews {

    /**
     * The Bundle key that holds the name of the active view's Type.
     */
    private static final String STATE_ACTIVE_VIEW = "PSPDFKit.Views.Active";

    public enum Type {
        VIEW_NONE, VIEW_SEARCH, VIEW_OUTLINE, VIEW_THUMBNAIL_GRID, VIEW_THUMBNAIL_BAR
    }

    /** A view the viewer shows and hides, and hands the document to. */
    public interface PSPDFView {
        void show();

        void hide();

        boolean isDisplayed();

        void setDocument(@NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus);

        void clearDocument();

        @NonNull
        Type getPSPDFViewType();

        void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener);

        void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener);
    }

    @NonNull private final PSPDFFragment fragment;
    @NonNull private final PSPDFActivityConfiguration configuration;
    @Nullable private final PSPDFThumbnailBar thumbnailBar;
    @Nullable private final PSPDFThumbnailGrid thumbnailGrid;
    @Nullable private final PSPDFSearchViewInline searchView;
    @Nullable private final PSPDFOutlineView outlineView;
    @Nullable private final TextView pageNumberOverlay;
    @Nullable private final DocumentEditorView documentEditor;
    @NonNull private final List<PSPDFView> views = new ArrayList<>();
    /**
     * null means no toggleable view is shown, which is reported as VIEW_NONE.
     */
    @Nullable private PSPDFView activeView;

    public PSPDFViews(@NonNull View root, @NonNull PSPDFFragment fragment, @NonNull PSPDFActivityConfiguration configuration) {
        this.fragment = fragment;
        this.configuration = configuration;
        // When a view is enabled but missing from the layout, findViewById gives null and the
        // field stays null.
        thumbnailBar = configuration.isThumbnailBarEnabled() ? (PSPDFThumbnailBar) root.findViewById(R.id.pspdf__activity_thumbnail_bar) : null;
        thumbnailGrid = configuration.isThumbnailGridEnabled() ? (PSPDFThumbnailGrid) root.findViewById(R.id.pspdf__activity_thumbnail_grid) : null;
        // The inline search view goes into the action bar when shown, so it is not part of the layout.
        searchView = configuration.isSearchEnabled() ? new PSPDFSearchViewInline(root.getContext()) : null;
        if (searchView != null) {
            searchView.setVisibility(View.GONE);
        }
        outlineView = configuration.isOutlineEnabled() ? (PSPDFOutlineView) root.findViewById(R.id.pspdf__activity_outline_view) : null;
        pageNumberOverlay = configuration.isShowPageNumberOverlay() ? (TextView) root.findViewById(R.id.pspdf__activity_page_overlay) : null;
        // The editor view has no inflating constructor, so it is made here and laid over the pages,
        // when the licence allows editing documents; it stays hidden until it is shown.
        documentEditor = configuration.isDocumentEditorEnabled() && GlobalState.getCache().canEditDocuments()
                ? new DocumentEditorView(root.getContext()) : null;
        if (documentEditor != null) {
            // root must be a ViewGroup at this point, or the cast throws.
            documentEditor.setVisibility(View.INVISIBLE);
            ((ViewGroup) root).addView(documentEditor, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Only views that are present in the layout while their field is null get set to GONE.
        hideUnused(root, R.id.pspdf__activity_thumbnail_bar, thumbnailBar);
        hideUnused(root, R.id.pspdf__activity_thumbnail_grid, thumbnailGrid);
        hideUnused(root, R.id.pspdf__activity_outline_view, outlineView);
        hideUnused(root, R.id.pspdf__activity_page_overlay, pageNumberOverlay);
        // The thumbnail bar and the page number overlay are left out, so showView, toggleView and
        // listener registration never reach them. Disabled views, being null, are skipped, and
        // this order is the order in which viewOf searches.
        for (PSPDFView view : new PSPDFView[]{thumbnailGrid, searchView, outlineView, documentEditor}) {
            if (view != null) {
                views.add(view);
            }
        }
    }

    /** A view the configuration turns off stays out of sight. */
    private static void hideUnused(@NonNull View root, int id, @Nullable Object used) {
        View view = root.findViewById(id);
        if (used == null && view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @NonNull
    public PSPDFFragment getFragment() {
        return fragment;
    }

    @Nullable
    public PSPDFThumbnailBar getThumbnailBarView() {
        return thumbnailBar;
    }

    @Nullable
    public PSPDFThumbnailGrid getThumbnailGridView() {
        return thumbnailGrid;
    }

    @Nullable
    public PSPDFSearchView getSearchView() {
        return searchView;
    }

    @Nullable
    public TextView getPageNumberOverlayView() {
        return pageNumberOverlay;
    }

    @Nullable
    public DocumentEditorView getDocumentEditor() {
        return documentEditor;
    }

    @NonNull
    public Type getActiveViewType() {
        // The type comes from the active view itself.
        return activeView == null ? Type.VIEW_NONE : activeView.getPSPDFViewType();
    }

    /**
     * The list is fixed once the constructor finishes, so every listed view gets the listener; the
     * thumbnail bar does not.
     */
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        for (PSPDFView view : views) {
            view.addOnVisibilityChangedListener(listener);
        }
    }

    public void setDocument(@NonNull PSPDFDocument document, @NonNull EventBus eventBus) {
        PSPDFConfiguration documentConfiguration = configuration.getConfiguration();
        if (thumbnailBar != null) {
            thumbnailBar.setDocument(document, documentConfiguration, eventBus);
            // Only the thumbnail bar is registered with the fragment for document and annotation
            // updates; the listed views get just setDocument.
            fragment.registerDocumentListener(thumbnailBar);
            fragment.registerAnnotationUpdatedListener(thumbnailBar);
        }
        for (PSPDFView view : views) {
            view.setDocument(document, documentConfiguration, eventBus);
        }
    }

    public void resetDocument() {
        // The active view is hidden first, so nothing stays shown for a cleared document.
        showView(Type.VIEW_NONE);
        if (thumbnailBar != null) {
            thumbnailBar.clearDocument();
        }
        for (PSPDFView view : views) {
            view.clearDocument();
        }
    }

    @Nullable
    private PSPDFView viewOf(@NonNull Type type) {
        for (PSPDFView view : views) {
            // If the editor reports the grid type it is skipped here, so asking for the grid gives
            // the grid or null, never the editor.
            if (view.getPSPDFViewType() == type && !(type == Type.VIEW_THUMBNAIL_GRID && view == documentEditor)) {
                return view;
            }
        }
        return null;
    }

    /** Shows the view of the type (VIEW_NONE hides the shown one); whether anything changed. */
    public boolean showView(@NonNull Type type) {
        // A type with no matching view gives null, which hides the active view and leaves no view
        // active.
        PSPDFView next = viewOf(type);
        // If the same view is already active, or if the result is null while nothing is active, no
        // call is made and false is returned.
        if (next == activeView) {
            return false;
        }
        if (activeView != null) {
            // The old view is hidden before the new one is shown, so this class never shows two at
            // once.
            activeView.hide();
        }
        activeView = next;
        if (next != null) {
            next.show();
        }
        return true;
    }

    /** Shows the view of the type, or hides it when it is the one shown; whether anything changed. */
    public boolean toggleView(@NonNull Type type) {
        // With the grid active, toggling the grid passes VIEW_NONE and hides it; with the outline
        // active, toggling the grid shows the grid and hides the outline. Toggling VIEW_NONE hides
        // whatever is active.
        return showView(type != Type.VIEW_NONE && getActiveViewType() == type ? Type.VIEW_NONE : type);
    }

    public void toggleView(@NonNull final Type type, long delay) {
        // A delay of zero or less toggles at once, on the caller's thread.
        if (delay <= 0) {
            toggleView(type);
            return;
        }
        // The fragment's view only serves to post the delayed call; if it has no view yet, the
        // toggle is dropped. The type is compared with the active view when the call runs, not
        // when it is posted.
        View anyView = fragment.getView();
        if (anyView != null) {
            anyView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleView(type);
                }
            }, delay);
        }
    }

    public void onSaveViewHierarchyState(@NonNull Bundle outState) {
        // Stored as the enum name; VIEW_NONE is stored when nothing is shown.
        outState.putString(STATE_ACTIVE_VIEW, getActiveViewType().name());
    }

    public void onRestoreViewHierarchyState(@NonNull Bundle savedState) {
        String active = savedState.getString(STATE_ACTIVE_VIEW);
        if (active != null) {
            // Type.valueOf throws on a name that is not in the enum; a saved VIEW_NONE hides any
            // active view.
            showView(Type.valueOf(active));
        }
    }
}
