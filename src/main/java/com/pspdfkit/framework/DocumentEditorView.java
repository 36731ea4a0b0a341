/*
 * An overlay that shows a document's pages in a grid and lets the user edit them inside an action
 * mode. The floating action button first starts action mode; while action mode is active, the same
 * button opens the new-page dialog. Each time action mode is created, a fresh native
 * DocumentEditor is opened on the document and attached to the grid. Every edit (remove, rotate,
 * duplicate, move, add, undo, redo) is applied to that editor first, then the grid is notified,
 * then updateUndoRedoState refreshes the menu. Saving or exporting shows a progress dialog and
 * runs SaveFileCallable in the background, reporting back on the main thread. The package-level
 * helper listeners share actionModeActive, document, documentEditor and recyclerView with this
 * view.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.provider.DocumentFile;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pspdfkit.R;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.DocumentEditorThemeConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.DocumentEditor;
import com.pspdfkit.framework.jni.EditingChange;
import com.pspdfkit.framework.jni.EditingOperation;
import com.pspdfkit.framework.views.document.editor.DocumentEditorRecyclerView;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.listeners.OnVisibilityChangedListenerManager;
import com.pspdfkit.ui.PSPDFViews;
import com.pspdfkit.utils.Size;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Overlay view showing the pages of a {@link PSPDFDocument} as a grid, allowing them to be edited.
 */
public class DocumentEditorView extends RelativeLayout implements DocumentEditorContract, ActionModeConfig.ActionModeListener, PSPDFViews.PSPDFView {

    /**
     * Starting number of toolbar columns for onPrepareActionMode's slot calculation; one fewer is
     * used when export is disabled.
     */
    private static int baseColumnCount = 8;

    /**
     * Logical visibility, which show and hide set before their fade animations run, so repeated
     * calls to either are no-ops.
     */
    private boolean displayed;

    @NonNull private final OnVisibilityChangedListenerManager visibilityListenerManager = new OnVisibilityChangedListenerManager();

    /**
     * Atomic flag for whether the editing action mode is on. Because getAndSet is used, each
     * transition into or out of the mode runs its setup or teardown at most once, whether
     * triggered here or in SaveCompleteAction.
     */
    @NonNull final AtomicBoolean actionModeActive = new AtomicBoolean(false);

    /**
     * Read directly by SaveFileCallable and SaveMenuItemListener, so it must be set before any
     * save starts.
     */
    PSPDFDocument document;

    /**
     * Set only when setDocument receives a non-null document and cleared by clearDocument; while
     * it is null, showPage ignores taps.
     */
    @Nullable private EventBus eventBus;

    PageGridView recyclerView;
    @Nullable private ActionModeHelper actionBarManager;

    /**
     * When true on KitKat or later, the done item opens an overwrite or save-as popup; otherwise
     * done saves straight to the document's own URI.
     */
    private boolean popupMenuEnabled = true;

    /**
     * Controls whether export appears in the toolbar or the overflow popup, and shifts the column
     * count used for toolbar layout.
     */
    private boolean exportEnabled = true;

    @Nullable private ActionModeConfig actionModeWrapper;

    private FloatingActionButton fab;

    private Drawable editIcon;
    private Drawable addIcon;

    @Nullable private DocumentEditorThemeConfiguration themeConfiguration;

    /**
     * The save progress dialog; it is dismissed by hide, by the save error action and by the
     * not-writable branch of prepareSaveTarget.
     */
    private AlertDialog progressDialog;
    /**
     * Theme primary color, resolved once in the constructor and used to tint the save progress
     * ring.
     */
    @ColorInt private int primaryColor;

    /**
     * Rotated size of page 0, captured when action mode is created, so that pages added from the
     * page creator default to it.
     */
    private Size pageSize;

    /**
     * Non-null only from onActionModeCreated until onDestroyActionMode; every editing path throws
     * AssertionError if it is null.
     */
    @Nullable DocumentEditor documentEditor;

    /**
     * Computed in onPrepareActionMode; the overflow popup adds rotate only when this is greater
     * than 1.
     */
    private int availableToolbarSlots;

    public DocumentEditorView(Context context) {
        super(context, null, 0);

        // The license is checked before anything is inflated, so an unlicensed caller gets an
        // exception and no half-built view.
        if (!GlobalState.getCache().canEditDocuments()) {
            throw new PSPDFInvalidLicenseException("Your current license does not allow editing PDF documents.");
        }

        TypedValue typedValue = new TypedValue();
        // Passing true resolves theme references, so typedValue.data holds the final color value
        // rather than a reference.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        primaryColor = typedValue.data;

        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.pspdf__document_editor_view, this);

        // The inflated grid must be a DocumentEditorRecyclerView, or this cast throws; this view
        // receives its page taps, long presses and scroll callbacks.
        recyclerView = (DocumentEditorRecyclerView) contentView.findViewById(R.id.pspdf__document_editor_recycler_view);
        recyclerView.setDocumentEditorPageGridListener(this);

        fab = (FloatingActionButton) contentView.findViewById(R.id.pspdf__fab);
        editIcon = ViewUtils.getTintedDrawable(context, R.drawable.pspdf__ic_edit, Color.WHITE);
        addIcon = ViewUtils.getTintedDrawable(context, R.drawable.pspdf__ic_add, Color.WHITE);

        // The button has two roles: outside action mode it starts editing, and inside action mode
        // it adds a page. updateFabIcon keeps its icon matching that state.
        fab.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (!actionModeActive.get()) {
                    startActionMode();
                } else {
                    showPageCreator();
                }
            }
        });

        // No theme has been set yet, so this builds and stores the default theme from the context.
        applyThemeBackground(context);
    }

    /**
     * Call this method to change the color of the document editor.
     * @param themeConfiguration a {@link DocumentEditorThemeConfiguration}.
     */
    public void setThemeConfiguration(@NonNull DocumentEditorThemeConfiguration themeConfiguration) {
        // Replacing the theme repaints the background right away; no other theme property is
        // applied here.
        this.themeConfiguration = themeConfiguration;
        applyThemeBackground(getContext());
    }

    /**
     * Returns true if the document can be written to the given URI right away. Otherwise shows a dialog
     * (an error, or a replace confirmation that invokes {@code listener}) and returns false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean prepareSaveTarget(@NonNull Uri uri, DialogInterface.OnClickListener listener) {
        // DocumentFile.fromSingleUri requires API 19, hence the TargetApi annotation; callers must
        // check the SDK level.
        DocumentFile saveToFile = DocumentFile.fromSingleUri(getContext(), uri);

        // Case one: an existing file that cannot be written. Any running progress dialog is
        // dismissed, an error is shown, and the method returns false.
        if (saveToFile.isFile() && !saveToFile.canWrite()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            new AlertDialog.Builder(getContext(), R.style.pspdf__Dialog_Light)
                    .setMessage(R.string.pspdf__document_edit_not_supported)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                    .setCancelable(true)
                    .show();
        } else if (!saveToFile.isFile() || saveToFile.length() <= 0) {
            // Case two: the target is not an existing file, or has length 0 (such as a document
            // just created through the system picker), so it can be written without asking.
            return true;
        } else {
            // Case three: an existing non-empty file. The replace confirmation names the file, and
            // only the Replace button runs the caller's listener; Cancel does nothing beyond
            // closing the dialog.
            String replaceMessage = String.format(getResources().getString(R.string.pspdf__replace_file_message), saveToFile.getName());
            new AlertDialog.Builder(getContext(), R.style.pspdf__Dialog_Light)
                    .setMessage(replaceMessage)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .setPositiveButton(R.string.pspdf__replace, listener)
                    .setCancelable(true)
                    .show();
        }

        // Both dialog branches return false, so the caller must not write now and must rely on the
        // listener instead.
        return false;
    }

    /** Show the document editor overlay view. */
    @Override
    public void show() {
        if (!displayed) {
            displayed = true;

            visibilityListenerManager.onShow(this);

            // The grid's adapter is emptied at the end of each hide fade-out, so it is restored
            // before fading in.
            recyclerView.restoreAdapter();

            updateFabIcon();
            setVisibility(View.VISIBLE);
            // Removing the listener first keeps a pending hide callback from clearing the adapter
            // and setting INVISIBLE after this fade-in.
            animate().setListener(null).alpha(1.f);
        }
    }

    /** Hide the document editor overlay view. */
    @Override
    public void hide() {
        if (displayed) {
            displayed = false;

            // A save dialog left open would otherwise float above a hidden editor.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            visibilityListenerManager.onHide(this);

            // The adapter is cleared and the view made INVISIBLE only once fully faded out. The
            // listener then removes itself so later animations do not rerun it.
            animate().alpha(0.f).setListener(new AnimatorListenerAdapter() {
                @Override
                public final void onAnimationEnd(Animator animation) {
                    recyclerView.clearAdapter();
                    setVisibility(View.INVISIBLE);

                    animate().setListener(null);
                }
            });
        }
    }

    /**
     * Returns true if the DocumentEditorView is currently being displayed.
     */
    @Override
    public boolean isDisplayed() {
        return displayed;
    }

    /** Assigns a new active document, or releases the current one if {@code document} is null. */
    @Override
    public void setDocument(@Nullable PSPDFDocument document, @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus) {
        if (document == null) {
            // A null document only releases the grid adapter; the previous document and eventBus
            // fields stay as they were.
            recyclerView.releaseAdapter();
        } else {
            this.eventBus = eventBus;
            this.document = document;

            recyclerView.setDocument(document, configuration);

            // If the view is already showing, the grid reloads now; otherwise show reloads it
            // later.
            if (displayed) {
                recyclerView.restoreAdapter();
            }
            // The edit button appears only when the document comes from exactly one URI; a null
            // list or several URIs hide it.
            fab.setVisibility(document.getUriList() != null && document.getUriList().size() == 1 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void clearDocument() {
        // Hiding first lets the fade-out run; the adapter is then released and the bus dropped so
        // page taps stop posting commands.
        hide();
        recyclerView.releaseAdapter();
        eventBus = null;
    }

    @Override
    public PSPDFViews.Type getPSPDFViewType() {
        return PSPDFViews.Type.VIEW_THUMBNAIL_GRID;
    }

    @Override
    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListenerManager.addOnVisibilityChangedListener(listener);
    }

    @Override
    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        visibilityListenerManager.removeOnVisibilityChangedListener(listener);
    }

    /**
     * Dispatches action-mode item clicks and returns true for each id it handles, false for any
     * other id.
     */
    @Override
    public boolean onMenuItemClicked(int itemId) {
        //noinspection ConstantConditions
        if (itemId == R.id.pspdf__menu_document_editor_remove_pages) {
            if (documentEditor == null) {
                throw new AssertionError("Native document editor cannot be null.");
            }
            // The native editor removes the pages first, then the grid is told about the same set,
            // so the grid reflects the editor's new state.
            HashSet<Integer> selectedPages = recyclerView.getSelectedPages();
            documentEditor.removePages(selectedPages);
            recyclerView.onPagesRemoved(selectedPages);
            updateUndoRedoState();
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_rotate_pages) {
            rotatePages();
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_export_pages) {
            exportPages();
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_duplicate_pages) {
            duplicatePages();
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_undo) {
            if (documentEditor == null) {
                throw new AssertionError("Native document editor cannot be null.");
            }
            // undo returns the list of changes it reverted; they are replayed with undo set to
            // true, which changes how inserts and rotations are reported to the grid.
            applyEditingChanges(documentEditor.undo(), true);
            updateUndoRedoState();
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_redo) {
            if (documentEditor == null) {
                throw new AssertionError("Native document editor cannot be null.");
            }
            applyEditingChanges(documentEditor.redo(), false);
            updateUndoRedoState();
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_done) {
            if (documentEditor == null) {
                throw new AssertionError("Native document editor cannot be null.");
            }
            // Done acts only when there is something to undo, meaning unsaved edits exist;
            // otherwise the click is consumed with no effect.
            if (documentEditor.canUndo()) {
                // On KitKat or later, with the popup enabled, the user chooses overwrite or
                // save-as from a popup anchored to the done item. Otherwise the document is saved
                // in place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && popupMenuEnabled) {
                    View anchor = findActivityViewById(R.id.pspdf__menu_document_editor_done);
                    PopupMenu popup = new PopupMenu(getContext(), anchor);
                    popup.setOnMenuItemClickListener(new SaveMenuItemListener(this));
                    popup.inflate(R.menu.pspdf__menu_document_editor_save);
                    popup.show();
                } else if (document != null && document.getUri() != null) {
                    saveDocument(document.getUri(), false);
                }
            }
            return true;
        } else if (itemId == R.id.pspdf__menu_document_editor_more) {
            // This popup holds the items that onPrepareActionMode hid from the toolbar, and its
            // clicks go through MoreMenuItemListener.
            View anchor = findActivityViewById(R.id.pspdf__menu_document_editor_more);
            PopupMenu popup = new PopupMenu(getContext(), anchor);
            popup.setOnMenuItemClickListener(new MoreMenuItemListener(this));
            // Add the items that don't fit into the action bar
            popup.getMenu().add(android.view.Menu.FLAG_APPEND_TO_GROUP, R.id.pspdf__menu_document_editor_duplicate_pages, 1, R.string.pspdf__duplicate_pages);
            // Export depends on ACTION_CREATE_DOCUMENT, which needs KitKat, so the item is only
            // added there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && exportEnabled) {
                popup.getMenu().add(android.view.Menu.FLAG_APPEND_TO_GROUP, R.id.pspdf__menu_document_editor_export_pages, 2, R.string.pspdf__export_pages);
            }
            // This mirrors onPrepareActionMode: rotate is hidden from the toolbar, and therefore
            // offered here, only when more than one slot is missing.
            if (availableToolbarSlots > 1) {
                popup.getMenu().add(android.view.Menu.FLAG_APPEND_TO_GROUP, R.id.pspdf__menu_document_editor_rotate_pages, 3, R.string.pspdf__rotate_pages);
            }
            popup.show();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode() {
        // Teardown runs only if the flag was still set. If SaveCompleteAction already cleared it
        // and did its own teardown, this does nothing.
        if (actionModeActive.getAndSet(false)) {
            updateFabIcon();
            recyclerView.detachEditor();
            documentEditor = null;
        }
    }

    @Override
    public void onActionModeCreated() {
        updateFabIcon();
        // A new native editor is opened each time action mode starts, so edits are not carried
        // over from an earlier session.
        documentEditor = DocumentEditor.EditDocument(document.getInternal().nativeDocument);
        // This reads page 0, so the document needs at least one page for action mode to start.
        pageSize = documentEditor.getRotatedPageSize(0);
        recyclerView.attachEditor(getActionModeWrapper(), documentEditor);
    }

    @Override
    public void onPrepareActionMode() {
        // Every item starts disabled; updateUndoRedoState enables undo, redo and done as edits
        // occur.
        ActionModeConfig actionModeWrapper = getActionModeWrapper();
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_duplicate_pages, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_remove_pages, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_rotate_pages, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_export_pages, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_done, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_undo, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_redo, false);
        actionModeWrapper.setItemEnabled(R.id.pspdf__menu_document_editor_more, false);
        actionModeWrapper.setItemVisible(R.id.pspdf__menu_document_editor_export_pages, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && exportEnabled);

        // This gives 8 columns with export enabled and 7 without.
        int columns = baseColumnCount - (exportEnabled ? 0 : 1);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        double screenWidthDp = configuration.screenWidthDp;

        // density times screenWidthDp is the screen width in pixels, and dividing by 48dp in
        // pixels counts how many icons fit. Example: at 360dp and density 2, with 48dp equal to
        // 96px, 720 / 96 truncates to 7, so 8 - 7 = 1 slot short. At 600dp the result is 8 - 12 =
        // -4, so everything fits.
        availableToolbarSlots = columns - ((int) (displayMetrics.density * screenWidthDp / ViewUtils.dpToPx(getContext(), 48)));
        // A positive value means not all items fit. Duplicate and export move into the overflow,
        // and rotate also moves when two or more slots are short.
        if (availableToolbarSlots > 0) {
            actionModeWrapper.setItemVisible(R.id.pspdf__menu_document_editor_more, true);
            actionModeWrapper.setItemVisible(R.id.pspdf__menu_document_editor_duplicate_pages, false);
            actionModeWrapper.setItemVisible(R.id.pspdf__menu_document_editor_export_pages, false);

            if (availableToolbarSlots > 1) {
                actionModeWrapper.setItemVisible(R.id.pspdf__menu_document_editor_rotate_pages, false);
            }
        } else {
            actionModeWrapper.setItemVisible(R.id.pspdf__menu_document_editor_more, false);
        }
    }

    @Override
    public final void showPage(int adapterPosition) {
        // A tap opens a page only when not selecting and a bus is set; it posts ShowPage and then
        // hides the overlay.
        if (eventBus == null || actionModeActive.get()) {
            return;
        }

        eventBus.post(new Commands.ShowPage(adapterPosition, true));
        hide();
    }

    @Override
    public final void startSelectionAt(int adapterPosition) {
        // A long press starts action mode and selects the pressed page; it is ignored while
        // already active, so the selection is not toggled twice.
        if (!actionModeActive.get()) {
            startActionMode();
            recyclerView.togglePageSelection(adapterPosition);
        }
    }

    @Override
    public final void hideFab() {
        // The button moves down by its own height plus its bottom margin, so it ends fully below
        // the layout's bottom edge.
        int bottomMargin = ((RelativeLayout.LayoutParams) fab.getLayoutParams()).bottomMargin;
        fab.animate().translationY(bottomMargin + fab.getHeight()).
                setInterpolator(new AnticipateInterpolator(2.0f)).start();
    }

    @Override
    public final void showFab() {
        fab.animate().translationY(0.f).setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }

    @Override
    public final void movePage(int from, int to) {
        if (documentEditor == null) {
            throw new AssertionError("Native document editor cannot be null.");
        }
        // A negative index skips the native move, but the undo state is still refreshed.
        if (from >= 0 && to >= 0) {
            HashSet<Integer> page = new HashSet<>();
            page.add(from);
            documentEditor.movePages(page, to);
        }
        updateUndoRedoState();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listener keeps the grid from calling back into a view that is no longer
        // attached.
        recyclerView.clearGridListener();
    }

    @NonNull
    final ActionModeHelper getActionBarManager() {
        if (actionBarManager == null) {
            // Created lazily for the hosting activity, so the context must be an Activity.
            actionBarManager = ActionModeHelper.getInstance((Activity) getContext());
        }
        return actionBarManager;
    }

    @NonNull
    final ActionModeConfig getActionModeWrapper() {
        if (actionModeWrapper == null) {
            // Created once and reused for every action mode session, with this view receiving its
            // callbacks.
            actionModeWrapper = new ActionModeConfig(R.menu.pspdf__menu_document_editor, -1, this);
        }
        return actionModeWrapper;
    }

    final void updateFabIcon() {
        // The add icon shows while editing, because the button then adds pages; the edit icon
        // shows otherwise.
        Drawable drawable = actionModeActive.get() ? addIcon : editIcon;
        fab.setImageDrawable(drawable);
    }

    @Nullable
    private View findActivityViewById(@IdRes int id) {
        // The lookup spans the whole activity because action mode menu items are not children of
        // this view; the context must be an AppCompatActivity.
        return ((AppCompatActivity) getContext()).findViewById(id);
    }

    /** Shows the dialog for adding a new page, sized like the first page. */
    private void showPageCreator() {
        // The button reaches this only while action mode is active, after pageSize has been
        // captured; the float size is truncated to whole units.
        PageCreatorDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), new NewPageListener(this),
                (int) pageSize.width, (int) pageSize.height);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void startCreateDocument(int requestCode) {
        AppCompatActivity activity = (AppCompatActivity) getContext();
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        activity.startActivityForResult(intent, requestCode);
    }

    private void startActionMode() {
        // getAndSet stops a second start, for example from a quick double tap on the button.
        if (!actionModeActive.getAndSet(true)) {
            getActionBarManager().startActionMode(getActionModeWrapper(), false);
        }
    }

    public void setExportEnabled(boolean exportEnabled) {
        // Asks the activity to rebuild its options menu so the new setting is picked up.
        this.exportEnabled = exportEnabled;
        ((AppCompatActivity) getContext()).supportInvalidateOptionsMenu();
    }

    @MainThread
    @SuppressWarnings("ConstantConditions")
    public final void saveDocument(@NonNull final Uri uri, boolean isExport) {
        // Without a document URI nothing is saved and no dialog appears.
        if (document == null || document.getUri() == null) {
            return;
        }

        assert documentEditor != null;

        int labelText = isExport ? R.string.pspdf__exporting : R.string.pspdf__saving;

        final ViewGroup container = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.pspdf__document_editor_alert_dialog, this, false);
        ImageView progressView = (ImageView) container.findViewById(R.id.pspdf__alert_dialog_img);
        TextView textView = (TextView) container.findViewById(R.id.pspdf__alert_dialog_label);
        textView.setText(labelText);
        ProgressDrawable progressDrawable = new ProgressDrawable(getContext(), progressView);

        // The progress ring is drawn fully opaque in the theme's primary color, starting at
        // rotation 0.
        progressDrawable.ring.ringWidth = -1;
        progressDrawable.setAlpha(255);
        int[] colors = {primaryColor};
        progressDrawable.ring.setColorSchemeColors(colors);
        progressDrawable.ring.progressRotation = 0;
        progressView.setImageDrawable(progressDrawable);
        progressDrawable.start();

        // The dialog cannot be cancelled, which blocks interaction during the write; the error
        // action or hide dismisses it.
        progressDialog = new AlertDialog.Builder(getContext(), R.style.pspdf__Dialog_Light).setView(container)
                .setCancelable(false).show();

        // Cached page renderings for this document are dropped, because saving changes page
        // content; this step is used only when saving, not when exporting.
        Completable clearStateHandle = GlobalState.getManager(getContext()).removeCachedPages(document.getUid(), document.getPageCount());

        assert documentEditor != null;
        // The selection is read now, on the main thread, and the background export uses this
        // snapshot.
        HashSet<Integer> selectedPages = recyclerView.getSelectedPages();

        Completable writeFile = Completable.fromCallable(new SaveFileCallable(this, isExport, selectedPages, uri));
        Completable workflowSteps;

        if (isExport) {
            workflowSteps = writeFile;
        } else {
            // concat runs the steps in order, so the cache is cleared before the write starts, and
            // a failure in the first step skips the write.
            workflowSteps = Completable.concat(clearStateHandle, writeFile);
        }

        // The work runs on a render executor scheduler; results come back on the main thread so
        // the completion and error callbacks can touch views.
        workflowSteps.subscribeOn(GlobalState.getConfig().renderExecutor.getScheduler(3))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SaveCompleteAction(this, uri), getOnWriteFileErrorAction());
    }

    private Action1<Throwable> getOnWriteFileErrorAction() {
        return new Action1() {
            @Override
            public final void call(Object o) {
                // Failure handling logs the error, dismisses and drops the progress dialog and
                // shows a message; action mode stays active, so the user can retry.
                PDFLog.logErrorNoCodeWithThrowable("PSPDFKit.DocumentEditor", (Throwable) o, "Error while saving file.");

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                new AlertDialog.Builder(getContext(), R.style.pspdf__Dialog_Light)
                        .setMessage(R.string.pspdf__document_could_not_be_saved)
                        .setPositiveButton(android.R.string.ok, new ErrorDismissListener(DocumentEditorView.this))
                        .setCancelable(true)
                        .show();
            }
        };
    }

    /** Executed when the rotate pages entry in the options menu was pressed. */
    final void rotatePages() {
        //noinspection ConstantConditions
        if (documentEditor == null) {
            throw new AssertionError("Native document editor cannot be null.");
        }
        HashSet<Integer> selectedPages = recyclerView.getSelectedPages();
        // Each call turns every selected page by 90 degrees, so four calls bring a page back to
        // its first orientation.
        documentEditor.rotatePagesBy(selectedPages, 90);
        recyclerView.onPagesChanged(selectedPages);
        updateUndoRedoState();
    }

    /** Executed when the export pages entry in the options menu was pressed. */
    final void exportPages() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            throw new IllegalStateException("Export pages called for SDK < KITKAT");
        }
        // Request code 998 marks the picker result as an export rather than a save-as.
        startCreateDocument(998);
    }

    /** Executed when the duplicate pages entry in the options menu was pressed. */
    final void duplicatePages() {
        //noinspection ConstantConditions
        if (documentEditor == null) {
            throw new AssertionError("Native document editor cannot be null.");
        }
        HashSet<Integer> selectedPages = recyclerView.getSelectedPages();
        // Copies are made in the native editor first, then the grid is told about insertions for
        // the same selection.
        documentEditor.duplicatePages(selectedPages);
        recyclerView.onPagesInserted(selectedPages);
        updateUndoRedoState();
    }

    void applyEditingChanges(List<EditingChange> changes, boolean undo) {
        // Changes are replayed onto the grid in list order. pageTwo matters only for MOVE, and
        // operations not listed in the switch are ignored.
        for (EditingChange change : changes) {
            EditingOperation editingOperation = change.getOperation();
            int pageOne = change.getAffectedPageIndex();
            int pageTwo = change.getPageIndexDestination();

            switch (editingOperation) {
                case REMOVE:
                    recyclerView.onPageRemoved(pageOne);
                    break;
                case INSERT:
                    // The second argument is true for redo and new-page additions and false for
                    // undo.
                    recyclerView.onPageInserted(pageOne, !undo);
                    break;
                case ROTATE:
                    // Rotations being undone and being redone use two different grid
                    // notifications.
                    if (undo) {
                        recyclerView.notifyPageChanged(pageOne);
                    } else {
                        recyclerView.onPageChanged(pageOne);
                    }
                    break;
                case MOVE:
                    recyclerView.onPageMoved(pageOne, pageTwo);
                    break;
            }
        }
    }

    final void updateUndoRedoState() {
        //noinspection ConstantConditions
        if (documentEditor == null) {
            throw new AssertionError("Native document editor cannot be null.");
        }
        boolean undoPossible = documentEditor.canUndo();
        boolean redoPossible = documentEditor.canRedo();
        ActionModeConfig actionBarManager = getActionModeWrapper();
        actionBarManager.setItemEnabled(R.id.pspdf__menu_document_editor_undo, undoPossible);
        actionBarManager.setItemEnabled(R.id.pspdf__menu_document_editor_redo, redoPossible);

        // Done also needs at least one remaining page. Example: after removing every page, undo is
        // possible but the page count is 0, so done stays disabled.
        boolean canSave = undoPossible && documentEditor.getPageCount() > 0;
        actionBarManager.setItemEnabled(R.id.pspdf__menu_document_editor_done, canSave);
    }

    private void applyThemeBackground(@NonNull Context context) {
        if (themeConfiguration == null) {
            // Built lazily from the context so the background always has a theme color.
            themeConfiguration = new DocumentEditorThemeConfiguration.Builder(context).build();
        }

        setBackgroundColor(themeConfiguration.getBackgroundColor());
    }
}
