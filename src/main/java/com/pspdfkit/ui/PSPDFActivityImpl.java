/*
 * Runs the PDF viewer screen for a host AppCompatActivity that also implements ActivityListener:
 * onCreate checks the launch Intent's extras, inflates the layout and creates a PSPDFFragment, and
 * setFragment wires views, menu, search highlighting and thumbnails to that fragment. The host
 * forwards its lifecycle, menu, action mode, back and result callbacks here, and onCreate must run
 * first because it fills configuration, rootView, menuManager and views. The fields
 * showingSystemBars, hudViewMode, actionModeActive, systemUiChangedRecently and
 * hideSystemBarsPending decide when the action bar, thumbnail bar, page overlay and system bars
 * animate in or out. Commands from the fragment's event bus are subscribed on resume and on
 * document load, and dropped on pause.
 */
package com.pspdfkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.VisibleForTesting;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.activity.HUDViewMode;
import com.pspdfkit.configuration.activity.PSPDFActivityConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.document.search.PSPDFSearchResult;
import com.pspdfkit.document.sharing.DocumentSharingController;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;
import com.pspdfkit.document.sharing.SharingOptions;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.Events;
import com.pspdfkit.exceptions.PSPDFException;
import com.pspdfkit.exceptions.PSPDFInvalidLayoutException;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.ActionModeHelper;
import com.pspdfkit.framework.ActionModeConfig;
import com.pspdfkit.framework.AnnotationColorManager;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.DocumentEditorView;
import com.pspdfkit.framework.NoteAnnotationEditor;
import com.pspdfkit.framework.ExportClickListener;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.MainThread;
import com.pspdfkit.framework.MathUtils;
import com.pspdfkit.framework.OverwriteClickListener;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.listeners.ActivityListener;
import com.pspdfkit.listeners.DefaultTextSelectionListener;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnVisibilityChangedListener;
import com.pspdfkit.ui.dialog.DocumentSharingDialog;
import com.pspdfkit.ui.dialog.DocumentSharingDialogConfiguration;
import com.pspdfkit.ui.search.PSPDFSearchResultHighlighter;
import com.pspdfkit.ui.search.PSPDFSearchView;
import com.pspdfkit.ui.search.PSPDFSearchViewInline;
import com.pspdfkit.ui.search.PSPDFSimpleSearchResultListener;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Implementation of the PDF viewer activity logic. The activity passed to it has to implement
 * {@link ActivityListener}.
 */
public class PSPDFActivityImpl implements View.OnSystemUiVisibilityChangeListener, DocumentListener, OnVisibilityChangedListener, ActivityMenuManager.ActivityMenuListener {

    // Keys for the arguments passed in the launching Intent.
    public static final String PARAM_EXTRAS = "PSPDFKit";
    /**
     * onCreate needs this key or PARAM_SOURCES, plus PARAM_CONFIGURATION, inside the PARAM_EXTRAS
     * bundle; when paths are present they are used and any sources are ignored.
     */
    public static final String PARAM_DOCUMENT_PATHS = "PSPDFKit.Document";
    /**
     * Passwords and content signatures are read as string lists and handed to the fragment factory
     * together with either the paths or the data providers; either list may be missing.
     */
    public static final String PARAM_PASSWORDS = "PSPDFKit.P";
    public static final String PARAM_CONTENT_SIGNATURES = "PSPDFKit.ContentSignatures";
    public static final String PARAM_CONFIGURATION = "PSPDFKit.Configuration";
    public static final String PARAM_SOURCES = "PSPDFKit.Source";
    /**
     * Also reused as the saved-state key for the active view type, written in onSaveInstanceState
     * and read back in onCreate.
     */
    public static final String PARAM_ACTIVE_VIEW_ITEM = "PSPDFKit.ActiveMenuOption";

    /**
     * Tag under which the fragment is added, so that after recreation onCreate can find the
     * fragment the FragmentManager restored instead of creating a second one.
     */
    static final String PDF_FRAGMENT_TAG = "PSPDFKit.Fragment";

    /**
     * For this many milliseconds after showSystemBars, systemUiChangedRecently stays true, so a
     * non-forced hide during that window only marks a pending hide instead of hiding again at
     * once.
     */
    @VisibleForTesting static final int MIN_SYSTEM_UI_VISIBILITY_DURATION = 500; // ms

    /**
     * Keys under which the HUD mode, a sharing action still in progress and a not-yet-applied
     * initial page survive activity recreation.
     */
    private static final String STATE_HUD_VIEW_MODE = "hudViewMode";
    private static final String STATE_PENDING_SHARE_ACTION = "PSPDFKit.pendingSharingAction";
    private static final String STATE_PENDING_INITIAL_PAGE = "pendingInitialPage";

    /**
     * Stays null when the licence check in onCreate fails, which is why onResume, onPause and
     * onDestroy return early on null.
     */
    protected PSPDFFragment fragment;
    @NonNull private ActivityMenuManager menuManager;

    @Nullable @VisibleForTesting PSPDFDocument document;
    @Nullable @VisibleForTesting DocumentSharingController documentSharingController;
    /**
     * Rebuilt on every setFragment call, because the views are bound to the fragment they were
     * created with.
     */
    @NonNull PSPDFViews views;

    // Delay before the system bars start to hide.
    @VisibleForTesting static final int HIDE_SYSTEM_BARS_START_DELAY = 100;
    // Duration of the system bars show and hide animations.
    @VisibleForTesting static final int TOGGLE_SYSTEM_BARS_ANIMATION_DURATION = 250;

    private View rootView;

    /**
     * Starts true since the window opens with its bars visible; only hideSystemBars and
     * showSystemBars flip it.
     */
    private boolean showingSystemBars = true;

    /**
     * If this is set to true, we won't immediately hide the system bars even if the given action would otherwise cause us to do so.
     */
    private boolean systemUiChangedRecently = false;

    /**
     * True between onActionModeStarted and onActionModeFinished; while set, toggleSystemBars only
     * hides the keyboard and non-forced hides are deferred.
     */
    private boolean actionModeActive;

    /**
     * Kept so that showSystemBars can cancel a hide animation that is still running before
     * starting its own.
     */
    private AnimatorSet hideSystemBarsAnimator;

    /**
     * If the system bars should be hidden as soon as possible (i.e. as soon as HUD and SystemUI no longer want them to be visible)
     */
    private boolean hideSystemBarsPending;

    @NonNull private PSPDFActivityConfiguration configuration;

    @VisibleForTesting @Nullable EventBus eventBus;
    /**
     * Replaced each time setupEventBus resubscribes and unsubscribed in onPause, which is what
     * makes the next setupEventBus call build a fresh one.
     */
    @VisibleForTesting CompositeSubscription eventSubscriptions;

    @NonNull @VisibleForTesting AppCompatActivity activity;
    @NonNull private final ActivityListener activityListener;

    /**
     * Remembered while the sharing options dialog may be open, so it can be saved across
     * recreation and the dialog's listener reattached in onResume.
     */
    private ShareAction pendingShareAction;
    /**
     * -1 means no page is pending; otherwise a zero-based index that onDocumentLoaded applies once
     * and then resets to -1.
     */
    @VisibleForTesting int pendingInitialPage = -1;

    /**
     * The HUD view mode or {@code null} if the HUD view mode wasn't set explicitly.
     */
    private HUDViewMode hudViewMode = null;

    /**
     * View that draws a colored background behind the status bar.
     */
    @VisibleForTesting private View statusBarTintView;

    /**
     * The cast check fails fast here, because document callbacks and title updates are later sent
     * to activityListener without further checks.
     */
    public PSPDFActivityImpl(@NonNull AppCompatActivity activity) {
        this.activity = activity;

        if (activity instanceof ActivityListener) {
            this.activityListener = (ActivityListener) activity;
        } else {
            throw new IllegalArgumentException("Activity passed to implementation must implement ActivityListener callback.");
        }
    }

    @SuppressLint("InlinedApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        PSPDFActivityConfiguration config;
        // The bundle must hold document paths or sources and also a configuration; a missing
        // bundle or either missing part throws before anything is set up.
        Bundle bundle = activity.getIntent().getBundleExtra(PARAM_EXTRAS);

        if (bundle == null || !((bundle.containsKey(PARAM_DOCUMENT_PATHS) || bundle.containsKey(PARAM_SOURCES)) && bundle.containsKey(PARAM_CONFIGURATION))) {
            throw new IllegalArgumentException("PSPDFActivity was not initialized with proper arguments!");
        } else {
            config = bundle.getParcelable(PARAM_CONFIGURATION);
        }
        if (config == null) {
            throw new IllegalArgumentException("PSPDFActivity requires a configuration extra!");
        }

        this.configuration = config;

        // Initialize PSPDFKit and check the license.
        try {
            // A rejected licence finishes the activity and returns before the layout, menu manager
            // or fragment exist, leaving fragment and views null.
            PSPDFKit.initialize(activity, this.configuration.getConfiguration().getLicenseKey());
        } catch (PSPDFInvalidLicenseException e) {
            activity.finish();
            return;
        }

        // Enable the immersive mode on the window if desired.
        if (this.configuration.isImmersiveMode()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On a phone with a navigation bar the mask starts at 0, so that bar stays opaque;
                // on tablets or devices without one it starts with FLAG_TRANSLUCENT_NAVIGATION.
                int mask = !DeviceUtils.isTablet(activity) && DeviceUtils.hasNavigationBar(activity) ? 0 :
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    mask |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

                    // Pre-Lollipop: setup the status bar tint view.
                    setupStatusBarTintView();
                }
                // Below KitKat none of these flags apply, so the else branch uses a plain
                // fullscreen window instead.
                activity.getWindow().addFlags(mask);
            } else {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Starts with the bars visible, matching showingSystemBars, and then listens so that
            // changes made by the system are mirrored into the HUD through
            // onSystemUiVisibilityChange.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            activity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        }

        // Creates the layout.
        rootView = LayoutInflater.from(activity).inflate(this.configuration.getLayout(), null);
        // The inflated root is kept in rootView because every PSPDFViews instance is built from it
        // in setFragment.
        activity.setContentView(rootView);

        // The fragment is always placed into this container, so a custom layout without it cannot
        // work and fails here rather than at the first fragment transaction.
        if (activity.findViewById(R.id.pspdf__activity_fragment_container) == null) {
            throw new PSPDFInvalidLayoutException(
                    "The activity layout is missing the required ViewGroup with id 'R.id.pspdf__activity_fragment_container.");
        }

        this.menuManager = new ActivityMenuManager(activity, this, configuration);

        // Runs before any fragment or views exist: VISIBLE returns early because showingSystemBars
        // starts true, and HIDDEN skips its hide because views is null, so the actual hiding
        // happens later in setupSystemBars.
        setHudViewMode(this.configuration.getHudViewMode());

        // Fresh start: a configured page of 7 becomes pendingInitialPage 7 and is applied on the
        // first load, while page 0 becomes -1, so nothing is pending and the fragment keeps its
        // own start page.
        if (savedInstanceState == null) {
            // Store our initial page to be set when our PDF document has been loaded.
            pendingInitialPage = (configuration.page() != 0 ? configuration.page() : -1);

            ArrayList<Uri> documentPaths = bundle.getParcelableArrayList(PARAM_DOCUMENT_PATHS);

            ArrayList<String> passwords = bundle.getStringArrayList(PARAM_PASSWORDS);
            ArrayList<String> contentSignatures = bundle.getStringArrayList(PARAM_CONTENT_SIGNATURES);
            ArrayList<Parcelable> sources = bundle.getParcelableArrayList(PARAM_SOURCES);

            if (documentPaths != null) {
                setDocument(documentPaths, passwords, contentSignatures);
            } else {
                assert sources != null;

                // Entries that are not DataProvider instances are dropped without error, so the
                // provider list can be shorter than the sources list.
                ArrayList<DataProvider> dataProviders = new ArrayList<>(sources.size());

                for (Parcelable source : sources) {
                    if (source instanceof DataProvider) {
                        dataProviders.add((DataProvider) source);
                    }
                }

                setDocument(dataProviders, passwords, contentSignatures);
            }
        } else {
            // Restore our pending initial page we didn't set yet.
            pendingInitialPage = savedInstanceState.getInt(STATE_PENDING_INITIAL_PAGE);

            // Restore the HUD mode, if any.
            setHudViewMode(HUDViewMode.valueOf(savedInstanceState.getString(STATE_HUD_VIEW_MODE,
                    HUDViewMode.getDefault().toString())));

            // If we were going to perform a sharing action we are picking it up again.
            String pendingShareActionName = savedInstanceState.getString(STATE_PENDING_SHARE_ACTION);
            // A saved action name is turned back into the enum so that onResume reattaches the
            // listener to the restored sharing dialog.
            if (pendingShareActionName != null) {
                pendingShareAction = ShareAction.valueOf(pendingShareActionName);
            }

            // The found fragment is assigned before setFragment, so setFragment sees the same
            // instance and skips the replace transaction, but it still rebuilds views and
            // re-registers every listener on it.
            fragment = (PSPDFFragment) activity.getSupportFragmentManager().findFragmentByTag(PDF_FRAGMENT_TAG);
            setFragment(fragment);
            // Views restore their own state first; the saved active view is then shown, and
            // onSaveInstanceState always writes that key.
            views.onRestoreViewHierarchyState(savedInstanceState);
            PSPDFViews.Type activeMenu = PSPDFViews.Type.valueOf(savedInstanceState.getString(PARAM_ACTIVE_VIEW_ITEM));
            views.showView(activeMenu);
        }
    }

    @Override
    public void toggleView(PSPDFViews.Type view) {
        views.toggleView(view);
    }

    @Override
    public void toggleView(PSPDFViews.Type viewType, long delay) {
        views.toggleView(viewType, delay);
    }

    @Override
    public void startEditingAnnotations() {
        // Set annotation state.
        if (getViews().getFragment().getAnnotationStateManager() != null) {
            // Creating annotations needs a creator name, either stored earlier or given as a
            // default in the editing configuration; only without both is the user asked.
            AnnotationEditingConfiguration annotationEditingConfig = CollectionUtils.getAnnotationEditingConfig(activity,
                    configuration.getConfiguration());
            if (AnnotationColorManager.getInstance(activity).isAnnotationCreatorSet() || annotationEditingConfig.getDefaultCreatorName() != null) {
                // If the user already set an annotation creator previously or a default one is defined in the editing config, go directly to editing annotations.
                getViews().getFragment().getAnnotationStateManager().restoreLastType();
            } else {
                // If there is no annotation creator set, show a dialog asking for it.
                AnnotationCreatorInputDialogFragment
                        .show(activity.getSupportFragmentManager(), null, new AnnotationCreatorInputDialogFragment.OnAnnotationCreatorSetListener() {
                            @Override
                            public void onAnnotationCreatorSet(String newAnnotationCreator) {
                                // The last annotation tool is restored only once a creator has
                                // been entered; aborting the dialog leaves the editing state
                                // unchanged.
                                getViews().getFragment().getAnnotationStateManager().restoreLastType();
                            }

                            @Override
                            public void onAbort() {
                                // NOP
                            }
                        });
            }
        }
    }

    @Override
    public void performOpenAction() {
        performShareAction(ShareAction.VIEW);
    }

    @Override
    public void performShareAction() {
        performShareAction(ShareAction.SEND);
    }

    /**
     * Open and share differ only in the ShareAction passed; when sharing is disabled in the
     * configuration nothing happens.
     */
    private void performShareAction(@NonNull final ShareAction shareAction) {

        if (configuration.isShareEnabled()) {
            boolean hasPasswordProvided = GlobalState.getCache().hasPasswordProvided();

            // Without a document password the document is shared straight away; with one, the
            // options dialog comes first, so the user can choose the sharing options before
            // anything is sent.
            if (!hasPasswordProvided) {
                // Share the document right away.
                documentSharingController = DocumentSharingManager.shareDocument(activity, document, shareAction);
            } else {
                // Otherwise, let the user choose the sharing options first.
                DocumentSharingDialogConfiguration config = new DocumentSharingDialogConfiguration.Builder(activity, shareAction, document, getPage())
                        .build();
                // Stored before the dialog opens so that, if the activity is recreated while the
                // dialog is shown, onSaveInstanceState keeps the action and onResume can reconnect
                // the callback.
                pendingShareAction = shareAction;

                DocumentSharingDialog.show(activity.getSupportFragmentManager(), config, new DocumentSharingDialog.SharingDialogListener() {
                    @Override
                    public void onAccept(@NonNull SharingOptions shareOptions) {
                        documentSharingController = DocumentSharingManager.shareDocument(activity, document, shareAction, shareOptions);
                    }
                });
            }
        }
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(Bundle)
     */
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Save views such as search view etc.
        views.onSaveViewHierarchyState(outState);

        // Always written, because the restore path in onCreate parses this value without a
        // fallback.
        outState.putString(PARAM_ACTIVE_VIEW_ITEM, getActiveView().toString());
        outState.putInt(STATE_PENDING_INITIAL_PAGE, pendingInitialPage);

        // A null hudViewMode is not written, and onCreate then falls back to the default mode when
        // restoring.
        if (hudViewMode != null) {
            outState.putString(STATE_HUD_VIEW_MODE, hudViewMode.toString());
        }

        if (pendingShareAction != null) {
            outState.putString(STATE_PENDING_SHARE_ACTION, pendingShareAction.toString());
        }
    }

    /**
     * Subscriptions are dropped in onPause, so they are rebuilt here; setupEventBus sees them
     * unsubscribed and creates a fresh set.
     */
    public void onResume() {
        // After a licence refusal there is no fragment to listen to.
        if (fragment == null) {
            return;
        }
        // Subscribe to the fragment's events.
        setupEventBus(fragment.getEventBus());

        // A restored sharing dialog has lost its anonymous listener, so a new one is attached that
        // shares with the remembered action.
        if (pendingShareAction != null) {
            // Reattach the listener to a restored sharing dialog.
            DocumentSharingDialog.restore(activity.getSupportFragmentManager(), new DocumentSharingDialog.SharingDialogListener() {
                @Override
                public void onAccept(@NonNull SharingOptions shareOptions) {
                    documentSharingController = DocumentSharingManager.shareDocument(activity, document, pendingShareAction, shareOptions);
                }
            });
        }
    }

    public void onPause() {
        if (fragment == null) {
            return;
        }
        // Stop listening to events.
        eventSubscriptions.unsubscribe();

        // Cancel sharing if it is still ongoing.
        if (documentSharingController != null) {
            // Sharing that is still in progress when the activity pauses is cancelled rather than
            // left running.
            documentSharingController.cancelSharing();
        }
    }

    @SuppressLint("AlwaysShowAction")
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Icons are refreshed right after the menu is built so they reflect the active view, which
        // matters after rotation when the menu is recreated.
        boolean onCreateOptionsMenu = menuManager.onCreateOptionsMenu(menu, document);
        // Set the menu icons correct when the menu is created - especially important for orientation changes.
        menuManager.updateMenuIcons(getActiveView());

        // Search type 1: inline search.
        if (configuration.getSearchType() == 1 && views.getSearchView() != null && views.getSearchView().isShown()) {
            // When the inline search view is already shown, for example after rotation, the
            // freshly built menu actions are hidden again so they do not overlap it.
            hideActions();
        }

        return onCreateOptionsMenu;
    }

    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return menuManager.onOptionsItemSelected(item);
    }

    @VisibleForTesting
    public PSPDFViews.Type getActiveView() {
        return views.getActiveViewType();
    }

    @NonNull
    public PSPDFActivityConfiguration getConfiguration() {
        return configuration;
    }

    // DOCUMENT RECEIVER

    @Override
    public void onDocumentLoaded(@NonNull PSPDFDocument document) {
        // Order matters: the document is stored first because the title callback, views and
        // overlay text read it, and the menu is rebuilt because available actions depend on the
        // loaded document.
        this.document = document;

        activityListener.onSetActivityTitle(configuration, document);

        views.setDocument(document, fragment.getEventBus());

        // We have to recreate the menu as some buttons may be hidden due to features not being supported by the document.
        activity.supportInvalidateOptionsMenu();

        // The page overlay is shown on load only while the bars are visible, so it does not flash
        // while the HUD is hidden.
        if (showingSystemBars) {
            showPageNumberOverlay(getPage());
        }

        // If we have a pending initial page, set it right away.
        if (pendingInitialPage >= 0) {
            // Applied without animation and cleared immediately, so a later reload does not jump
            // back to the initial page.
            fragment.setPage(pendingInitialPage, false);
            pendingInitialPage = -1;
        }
        // Subscribing here as well covers loads that finish before or after onResume;
        // setupEventBus does nothing when the bus is unchanged and its subscriptions are still
        // live.
        setupEventBus(fragment.getEventBus());
    }

    @Override
    public void onDocumentLoadFailed(Throwable exception) {
        // After a failed load there are no pages to preview, so the thumbnail bar is made
        // invisible.
        if (getViews().getThumbnailBarView() != null) {
            getViews().getThumbnailBarView().setVisibility(View.INVISIBLE);
        }

        // We have to recreate the menu as some buttons may be hidden due to features not being supported by the document.
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions) {
        // Returns true for every document and options without inspecting them.
        return true;
    }

    @Override
    public void onDocumentSaved(@NonNull PSPDFDocument document) {
    }

    @Override
    public void onDocumentSaveFailed(Throwable exception) {
    }

    @Override
    public void onDocumentZoomed(@NonNull PSPDFDocument document, int page, float scale) {
    }

    @Override
    public boolean onPageClick(@NonNull PSPDFDocument document, int onPageIndex, @Nullable MotionEvent event, @Nullable PointF pointF,
            @Nullable Annotation annotationAtPoint) {
        // Page taps are not consumed here and are left to other handlers; only document clicks
        // toggle the bars.
        return false;
    }

    @Override
    public boolean onDocumentClick() {
        // A click on the document shows or hides the HUD, and true reports the click as handled.
        toggleSystemBars();
        return true;
    }

    @Override
    public void onPageChanged(@NonNull PSPDFDocument document, int page) {
        // In border-pages mode the bars come back on the first and last page: with 10 pages that
        // is page index 0 or 9.
        if (hudViewMode == HUDViewMode.HUD_VIEW_MODE_AUTOMATIC_BORDER_PAGES && (page == 0 || page == document.getPageCount() - 1)) {
            showSystemBars();
        }
        if (isShowPageNumberOverlay()) {
            showPageNumberOverlay(page);
        }
    }

    private void updatePageNumberOverlay(int newPageIndex) {
        if (isShowPageNumberOverlay() && document != null) {
            String pageLabel = document.getPageLabel(newPageIndex, false);
            if (pageLabel != null && configuration.isShowPageLabels()) {
                // The label is only shown when it differs from the plain page number: index 4 with
                // label "5" gives the normal overlay with 5 and the count, while label "iv" uses
                // the labelled string with "iv", 5 and the count.
                if (String.valueOf(newPageIndex + 1).equals(pageLabel)) {
                    views.getPageNumberOverlayView().setText(activity.getString(R.string.pspdf__page_overlay, newPageIndex + 1, document.getPageCount()));
                } else {
                    views.getPageNumberOverlayView()
                            .setText(activity.getString(R.string.pspdf__page_overlay_with_label, pageLabel, newPageIndex + 1, document.getPageCount()));
                }
            } else {
                views.getPageNumberOverlayView()
                        .setText(activity.getString(R.string.pspdf__page_overlay, newPageIndex + 1, document.getPageCount()));
            }
        }
    }

    /**
     * @return True when the page number overlay should be shown
     */
    private boolean isShowPageNumberOverlay() {
        // Both the configuration flag and an actual overlay view in the layout are required, so
        // every overlay access is guarded by this check.
        return configuration.isShowPageNumberOverlay() && views.getPageNumberOverlayView() != null;
    }

    private void showPageNumberOverlay(final int newPageIndex) {
        if (isShowPageNumberOverlay()) {
            updatePageNumberOverlay(newPageIndex);

            // Any running fade is cancelled first so repeated page changes restart the cycle
            // instead of stacking animations.
            views.getPageNumberOverlayView().animate().cancel();
            // Fades in immediately; when that ends, a second animation fades the overlay out after
            // 1.5 seconds.
            views.getPageNumberOverlayView().animate().alpha(1.f).setStartDelay(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // The listener is cleared on the fade-out so its end does not trigger another
                    // fade-in loop.
                    views.getPageNumberOverlayView().animate().alpha(0.f).setStartDelay(1500).setListener(null);
                }
            });

        }
    }

    @Override
    public void onShow(View view) {
        // The inline search view lives inside the action bar as its custom view, so the menu
        // actions are hidden to give it room.
        if (view instanceof PSPDFSearchViewInline) {
            hideActions();

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // The action bar can be absent depending on the theme, so both placing and
                // removing the custom view are skipped then.
                actionBar.setCustomView(view);
                actionBar.setDisplayShowCustomEnabled(true);
            }
        }
        menuManager.updateMenuIcons(getActiveView());
    }

    @Override
    public void onHide(View view) {
        // Undoes onShow: the menu returns and the custom view is disabled; other views only get
        // their menu icons refreshed.
        if (view instanceof PSPDFSearchViewInline) {
            showActions();

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(false);
            }
        }
        menuManager.updateMenuIcons(getActiveView());
    }

    /**
     * Sets a new document for this activity. The document can be changed only on the UI thread.
     * This will trigger a new fragment that does the rendering.
     *
     * @param documentUris      gives a list of document paths.
     * @param passwords         contains a list of passwords (or null if no passwords are desired).
     * @param contentSignatures a list of content signatures.
     * @throws PSPDFException if not called on the UI thread.
     */
    @UiThread
    public void setDocument(@NonNull List<Uri> documentUris, @Nullable List<String> passwords, @Nullable List<String> contentSignatures) {
        // Since we are going to change the currently set document, make sure that this method is only called
        // on the UI thread.
        if (!MainThread.isMainThread()) {
            throw new PSPDFException("setDocument() may only be called from the UI thread.");
        }

        // Cleared so nothing acts on the previous document until the new fragment reports
        // onDocumentLoaded.
        document = null;

        // The fragment copies the document configuration from this activity configuration;
        // replacing it also rebuilds views through setFragment.
        setFragment(PSPDFFragment.newInstance(documentUris, passwords, contentSignatures, configuration.getConfiguration()));
    }

    /**
     * Sets a new {@link DataProvider} for this activity. The document can be changed only on the UI thread.
     * This will trigger a new fragment that does the rendering.
     *
     * @param dataProviders a list of {@link DataProvider}.
     * @param passwords     a list of passwords (or null if no passwords are desired).
     * @param signatures    a list of signatures.
     * @throws PSPDFException if not called on the UI thread.
     */
    @UiThread
    public void setDocument(@NonNull ArrayList<DataProvider> dataProviders, @Nullable List<String> passwords, @Nullable List<String> signatures) {
        // Since we are going to change the currently set document, make sure that this method is only called
        // on the UI thread.
        if (!MainThread.isMainThread()) {
            throw new PSPDFException("setDocument() may only be called from the UI thread.");
        }

        document = null;

        // Same flow as the Uri overload, only the fragment is created from data providers instead
        // of paths.
        setFragment(PSPDFFragment.newInstanceFromSources(dataProviders, passwords, signatures, configuration.getConfiguration()));
    }

    /**
     * Uses the given fragment for displaying content.
     */
    private void setFragment(@NonNull PSPDFFragment fragment) {
        // Identity check: the restored fragment from onCreate is the same instance, so only a new
        // fragment triggers listener copying, view reset and the replace transaction.
        if (this.fragment != fragment) {
            if (this.fragment != null) {
                // If the old fragment had any document listeners set, they should be copied to the new one.
                fragment.documentListeners.addAll(this.fragment.documentListeners);
            }

            if (this.views != null) {
                this.views.resetDocument();
            }

            this.fragment = fragment;
            // Replacing under PDF_FRAGMENT_TAG lets a later onCreate find this fragment by tag
            // after recreation.
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.pspdf__activity_fragment_container, fragment, PDF_FRAGMENT_TAG).commit();
        }

        // New views are built for every fragment because they take it as a constructor argument;
        // listeners are attached to the new instance.
        views = new PSPDFViews(rootView, fragment, this.configuration);
        views.addOnVisibilityChangedListener(this);
        // The title is reset with no document here; onDocumentLoaded sets it again with the loaded
        // document.
        activityListener.onSetActivityTitle(this.configuration, null);

        // Must follow the views creation because hiding the bars reads the thumbnail bar and page
        // overlay views.
        setupSystemBars();

        // Register highlighter with fragment and searchview
        if (views.getSearchView() != null) {
            // One highlighter is shared between the fragment, which draws it, and the search
            // listener, which feeds it results and the selection.
            PSPDFSearchResultHighlighter highlighter = new PSPDFSearchResultHighlighter(this.configuration.getConfiguration());
            fragment.registerDrawableProvider(highlighter);
            views.getSearchView().setSearchViewListener(new ViewListeners(highlighter));
        }

        if (views.getThumbnailBarView() != null) {
            views.getThumbnailBarView().setOnPageChangedListener(new ThumbnailBarListener());
        }

        if (views.getThumbnailGridView() != null) {
            views.getThumbnailGridView().setOnPageTappedListener(new ThumbnailGridListener());
        }

        fragment.registerDocumentListener(this); // Make sure that we also get the document callbacks.
        fragment.registerDocumentListener(activityListener); // Also make sure that the listeners passed to the activity get the document callbacks.

        DocumentThemeConfiguration documentTheme = this.configuration.getConfiguration().getDocumentThemeConfiguration();
        // Without a configured theme a default one built from the activity is used, so a
        // background color is always available.
        if (documentTheme == null) {
            documentTheme = new DocumentThemeConfiguration.Builder(activity).build();
        }

        // Uses the menu icon color so text selection actions match the toolbar.
        fragment.setTextSelectionListener(new DefaultTextSelectionListener(activity, fragment, this.configuration, menuManager.getIconsColor()));

        fragment.setBackgroundColor(documentTheme.getBackgroundColor());
        fragment.registerAnnotationSelectedListener(new PSPDFAnnotationManager.OnAnnotationSelectedListener() {
            @Override
            public void onAnnotationSelected(@NonNull Annotation annotation, boolean wasTriggeredByTap) {
                // When an annotation is selected, hide the search view.
                if (getActiveView() == PSPDFViews.Type.VIEW_SEARCH) {
                    toggleView(PSPDFViews.Type.VIEW_NONE);
                } else if (views.getSearchView() != null) {
                    views.getSearchView().clearSearch();
                }
            }
        });
    }

    private void setupSystemBars() {
        // When the HUD is disabled the bars are hidden at once with force, skipping animation
        // delays and the sticky checks.
        if (!isHudEnabled()) {
            final PSPDFThumbnailBar thumbnailBarView = views.getThumbnailBarView();
            // Before layout the bar height is 0, so a hide animation to translationY 0 would leave
            // it in place; waiting for layout gives the real height to slide by.
            if (thumbnailBarView != null && thumbnailBarView.getVisibility() == View.VISIBLE) {
                // If a thumbnail bar is present, wait until it gets laid out so we know
                // how tall it is going to be and can use that knowledge to properly animate
                // it out of view when hiding the system bars.
                ViewUtils.runOnceOnGlobalLayout(thumbnailBarView, new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The HUD mode may have changed in the meantime.
                        if (!isHudEnabled()) {
                            hideSystemBars(true);
                        }
                    }
                });
            } else {
                // Without a visible thumbnail bar nothing depends on layout, so the forced hide
                // runs immediately.
                hideSystemBars(true);
            }
        }
    }

    private void hideActions() {
        menuManager.hideMenu();
    }

    private void showActions() {
        menuManager.showMenu();
    }

    /**
     * Null or the current mode return early, so repeated calls with the same mode do not re-show
     * or re-hide the bars.
     */
    void setHudViewMode(HUDViewMode mode) {
        if (mode == null || hudViewMode == mode) {
            return;
        }

        hudViewMode = mode;

        // Action mode support is re-enabled for every mode and turned off again only in the hidden
        // case.
        ActionModeHelper.getInstance(activity).setEnabled(true);

        switch (mode) {
            // VISIBLE shows the bars, and isSystemUiSticky then keeps non-forced hides from taking
            // effect.
            case HUD_VIEW_MODE_VISIBLE:
                showSystemBars();
                break;
            case HUD_VIEW_MODE_HIDDEN:
                // Switching to hidden first closes any open view and clears the recent-show guard,
                // so the non-forced hide is not turned into a pending one by that guard.
                if (fragment != null && views != null) {
                    if (views.getActiveViewType() != PSPDFViews.Type.VIEW_NONE) {
                        toggleView(PSPDFViews.Type.VIEW_NONE);
                    }
                    systemUiChangedRecently = false;
                    hideSystemBars();
                }

                ActionModeHelper.getInstance(activity).setEnabled(false);
                break;
        }
    }

    private boolean isHudEnabled() {
        // A null mode counts as enabled, so only an explicit HIDDEN disables the HUD.
        return hudViewMode != HUDViewMode.HUD_VIEW_MODE_HIDDEN;
    }

    protected void hideKeyboard() {
        // Make sure keyboard is hidden.
        if (activity.getCurrentFocus() != null) {
            // The keyboard is closed through the window token of the focused view; with no focused
            // view there is nothing to hide.
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void enterImmersiveMode() {
        // Immersive system flags are set only on KitKat and newer and only when the configuration
        // asks for immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && configuration.isImmersiveMode()) {
            // Set the "immersive" mode for Android 4.4+.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        if (statusBarTintView != null) {
            // The pre-Lollipop tint view slides up by its own height over the toggle duration,
            // following the hidden status bar.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(statusBarTintView, "translationY", 0.f, -statusBarTintView.getHeight());
            objectAnimator.setDuration(TOGGLE_SYSTEM_BARS_ANIMATION_DURATION);
            objectAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
            objectAnimator.start();
        }
    }

    private void leaveImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && configuration.isImmersiveMode()) {
            // Show the system bars again.
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        if (statusBarTintView != null) {
            // Reverse of the hide animation: the tint view slides from its height above back to 0
            // with a decelerating curve.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(statusBarTintView, "translationY", -statusBarTintView.getHeight(), 0.f);
            objectAnimator.setDuration(TOGGLE_SYSTEM_BARS_ANIMATION_DURATION);
            objectAnimator.setInterpolator(new DecelerateInterpolator(1.5f));
            objectAnimator.start();
        }
    }

    @VisibleForTesting
    void toggleSystemBars() {
        // While a view such as search or the thumbnail grid is active, or an action mode runs, a
        // tap only closes the keyboard and leaves the bars alone.
        if (getActiveView() != PSPDFViews.Type.VIEW_NONE || actionModeActive) {
            hideKeyboard();
        } else {
            // With the HUD hidden the window returns to immersive mode on a tap if the system has
            // shown its bars in the meantime.
            if (!isHudEnabled() && !isSystemUiFullscreen()) {
                enterImmersiveMode();
            }

            if (!showingSystemBars) {
                showSystemBars();
            } else {
                hideSystemBars();
            }
        }
    }

    void hideSystemBars() {
        // Non-forced hiding, so sticky conditions such as a recent show or an active action mode
        // can defer it.
        hideSystemBars(false);
    }

    private void hideSystemBars(boolean force) {
        hideKeyboard();
        // Hiding bars that are already hidden does nothing; while sticky, the hide is only
        // recorded as pending, and pending becomes true only if the bars are still shown.
        if (!showingSystemBars || (!force && isSystemUiSticky())) {
            hideSystemBarsPending = showingSystemBars;
            return;
        }

        showingSystemBars = false;
        // The state flag flips before the animations start, so a quick second toggle sees the new
        // state and shows the bars again.
        toggleActionBarVisibility(false);

        enterImmersiveMode();

        List<Animator> animators = new ArrayList<>();
        if (configuration.isThumbnailBarEnabled() && views.getThumbnailBarView() != null) {
            // The thumbnail bar slides down by its own height; the page overlay gets the same
            // offset so it moves along with the bar.
            animators.add(ObjectAnimator.ofFloat(views.getThumbnailBarView(), "translationY", 0.f, views.getThumbnailBarView().getHeight()));

            if (isShowPageNumberOverlay()) {
                animators.add(ObjectAnimator.ofFloat(views.getPageNumberOverlayView(), "translationY", 0.f, views.getThumbnailBarView().getHeight()));
            }
        }
        if (isShowPageNumberOverlay()) {
            views.getPageNumberOverlayView().animate().cancel();
            // The overlay fades from its current alpha, after its own fade is cancelled so the two
            // animations do not fight.
            animators.add(ObjectAnimator.ofFloat(views.getPageNumberOverlayView(), "alpha", views.getPageNumberOverlayView().getAlpha(), 0.f));

        }

        if (!animators.isEmpty()) {
            hideSystemBarsAnimator = new AnimatorSet();
            // Forced hides run with zero duration and no delay; normal hides take 250 ms after a
            // 100 ms start delay.
            hideSystemBarsAnimator.setDuration(force ? 0 : TOGGLE_SYSTEM_BARS_ANIMATION_DURATION);
            hideSystemBarsAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
            hideSystemBarsAnimator.setStartDelay(force ? 0 : HIDE_SYSTEM_BARS_START_DELAY);
            hideSystemBarsAnimator.playTogether(animators);
            hideSystemBarsAnimator.start();
        }
    }

    void showSystemBars() {
        // Any deferred hide is dropped because the bars are wanted visible now; with a disabled
        // HUD nothing is shown.
        hideSystemBarsPending = false;
        if (showingSystemBars || !isHudEnabled()) {
            return;
        }

        showingSystemBars = true;

        // Prevent hiding of system bars for a short time after showing them.
        systemUiChangedRecently = true;
        // The guard is cleared by a delayed task on this thread's Handler, so isSystemUiSticky
        // reports true for about half a second.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                systemUiChangedRecently = false;
            }
        }, MIN_SYSTEM_UI_VISIBILITY_DURATION);

        toggleActionBarVisibility(true);
        leaveImmersiveMode();

        List<Animator> animators = new ArrayList<>();
        if (configuration.isThumbnailBarEnabled() && views.getThumbnailBarView() != null) {
            // Slides from wherever the bar is now, which may be mid-animation, back to 0; the
            // overlay uses the bar's translation as its start.
            animators.add(ObjectAnimator.ofFloat(views.getThumbnailBarView(), "translationY", views.getThumbnailBarView().getTranslationY(), 0.f));
            if (isShowPageNumberOverlay()) {
                animators.add(ObjectAnimator.ofFloat(views.getPageNumberOverlayView(), "translationY", views.getThumbnailBarView().getTranslationY(), 0.f));
            }
        }

        if (!animators.isEmpty()) {
            // A running hide animation is cancelled first, otherwise it would keep moving the
            // views down while these move them up.
            if(hideSystemBarsAnimator != null && hideSystemBarsAnimator.isRunning()){
                hideSystemBarsAnimator.cancel();
            }
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(TOGGLE_SYSTEM_BARS_ANIMATION_DURATION);
            animatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            animatorSet.playTogether(animators);
            animatorSet.start();
        }

        if (isShowPageNumberOverlay()) {
            // After showing the bars the overlay is faded in for the current page and faded out
            // again by showPageNumberOverlay.
            showPageNumberOverlay(getPage());
        }

    }

    protected boolean isSystemUiSticky() {
        PSPDFSearchView searchView = views.getSearchView();
        boolean searchInlineVisible = searchView != null && searchView.isShown() && searchView instanceof PSPDFSearchViewInline;
        // Any one of these keeps the bars up: a show within the last 500 ms, a visible inline
        // search view, an active action mode, or the HUD forced visible.
        return systemUiChangedRecently || searchInlineVisible || actionModeActive || hudViewMode == HUDViewMode.HUD_VIEW_MODE_VISIBLE;
    }

    private void setSystemUiVisibility(int visibility) {
        // On KitKat and newer the layout flags are always added, so the content keeps its size
        // whether the system bars are shown or hidden.
        int kitKatFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0;
        activity.getWindow().getDecorView().setSystemUiVisibility(kitKatFlags | visibility);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean isSystemUiFullscreen() {
        // Bit test on the decor view's current flags; a fullscreen flag set by the system makes
        // this true.
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
    }

    /**
     * Syncs the HUD with the visibility of the system bars.
     */
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // The navigation-hiding flag decides the direction, so system changes such as a user swipe
        // are mirrored into the HUD state.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0) {
            hideSystemBars();
        } else {
            showSystemBars();
        }
    }

    private void toggleActionBarVisibility(boolean visible) {
        // Toolbar visibility goes through the shared action mode helper rather than the ActionBar
        // directly.
        ActionModeHelper.getInstance(activity).setActionBarVisible(visible);
    }

    public void onActionModeStarted(ActionMode mode) {
        // The bars are made visible for the action mode, and the flag then keeps non-forced hides
        // deferred until it ends.
        leaveImmersiveMode();
        actionModeActive = true;
        if (mode != null && fragment.isResumed()) {
            // Cancel the pending callback of the active action mode session.
            ActionModeHelper actionModeHelper = ActionModeHelper.getInstance(activity);
            if (actionModeHelper.enabled && actionModeHelper.getActiveMode() != null) {
                // Removes the helper's scheduled hide for the current session so the action bar is
                // not hidden under the new action mode.
                actionModeHelper.handler.removeCallbacks(actionModeHelper.pendingHideRunnable.get());
            }
        }
    }

    void onActionModeFinished(ActionMode mode) {
        // Cleared before the checks below so isSystemUiSticky no longer counts the action mode and
        // a pending hide can go through.
        actionModeActive = false;
        // If the bars were hidden when the action mode began, immersive mode is re-entered because
        // onActionModeStarted left it.
        if (!showingSystemBars) {
            enterImmersiveMode();
        } else if (hideSystemBarsPending) {
            // A hide requested while the action mode blocked it is carried out now.
            hideSystemBars();
        }
        hideSystemBarsPending = false;
        if (mode != null && fragment.isResumed()) {
            // Refresh the active session if another action mode than the finished one is active.
            ActionModeHelper actionModeHelper = ActionModeHelper.getInstance(activity);
            if (actionModeHelper.enabled) {
                ActionModeConfig session = actionModeHelper.getActiveMode();
                if (session != null && !mode.equals(session.actionMode)) {
                    // Removing before posting leaves at most one reset queued when another action
                    // mode than the finished one is still active.
                    actionModeHelper.handler.removeCallbacks(actionModeHelper.resetRunnable);
                    actionModeHelper.handler.post(actionModeHelper.resetRunnable);
                }
            }
        }
    }

    public boolean onBackPressed() {
        // Back is handled by toggling the active view; the returned value tells the host whether
        // back was consumed.
        return views.toggleView(this.getActiveView());
    }

    /**
     * Handles the result of picking the target file for saving the edited document.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999 || requestCode == 998) {
            DocumentEditorView docEditor = getViews().getDocumentEditor();

            // Results other than OK, or a missing document editor, leave the document unsaved.
            if (docEditor != null && resultCode == Activity.RESULT_OK) {
                // The target file chosen by the user.
                Uri target = data.getData();
                switch (requestCode) {
                    case 999:
                        // Only on KitKat and newer; the save runs at once when prepareSaveTarget
                        // returns true, with the overwrite listener passed otherwise.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && docEditor.prepareSaveTarget(target, new OverwriteClickListener(docEditor, target))) {
                            docEditor.saveDocument(target, false);
                        }
                        break;
                    case 998:
                        // Same flow as the branch above but with the export listener and true
                        // passed as the second save argument.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && docEditor.prepareSaveTarget(target, new ExportClickListener(docEditor, target))) {
                            docEditor.saveDocument(target, true);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    protected int getPage() {
        // Delegates to the fragment, so these page methods need a fragment to have been set.
        return fragment.getPage();
    }

    protected void setPage(@IntRange(from = 0) int pageIndex) {
        fragment.setPage(pageIndex);
    }

    protected void setPage(@IntRange(from = 0) int pageIndex, boolean animated) {
        fragment.setPage(pageIndex, animated);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onDestroy() {
        // Release the text selection listener; there is no fragment when the licence was refused.
        if (fragment != null) {
            // Detaches the listener created in setFragment so the fragment no longer holds it
            // after destroy.
            fragment.setTextSelectionListener(null);
        }
    }

    private void onSearchSelectedText(@NonNull String selectedText) {
        // Bars are shown first so the search view has its HUD context before the query is placed
        // into it.
        if (!showingSystemBars) {
            showSystemBars();
        }

        // Search is opened only when not already displayed; toggling an open search would close it
        // instead.
        if (views.getSearchView() != null && !views.getSearchView().isDisplayed()) {
            toggleView(PSPDFViews.Type.VIEW_SEARCH);
        }

        PSPDFSearchView searchView = views.getSearchView();
        if (searchView != null) {
            // Fills the field with the selected text; the true flag is passed along with it to the
            // search view.
            searchView.setInputFieldText(selectedText, true);
        }
    }

    @NonNull
    public PSPDFViews getViews() {
        return views;
    }

    // Forwards search results to the highlighter and scrolls to the selected result.
    class ViewListeners extends PSPDFSimpleSearchResultListener {
        // Not static, since it needs access to the outer class's fragment.
        private static final int SCROLL_ANIMATION_DURATION = 200;
        /**
         * The same highlighter instance that was registered with the fragment, so updates here
         * change what the fragment draws.
         */
        @NonNull private final PSPDFSearchResultHighlighter highlighter;

        private ViewListeners(@NonNull PSPDFSearchResultHighlighter highlighter) {
            this.highlighter = highlighter;
        }

        @Override
        public void onSearchCleared() {
            // Remove all search results.
            highlighter.clearSearchResults();
        }

        @Override
        public void onMoreSearchResults(@NonNull List<PSPDFSearchResult> searchResults) {
            // Results arrive in batches and are added to the highlighter instead of replacing
            // earlier ones.
            highlighter.addSearchResults(searchResults);
        }

        @Override
        public void onSearchResultSelected(@Nullable PSPDFSearchResult searchResult) {
            // Tell renderer which search result to highlight
            highlighter.setSelectedSearchResult(searchResult);

            // A null result only clears the highlighted selection; a real one also scrolls to it.
            if (searchResult != null) {
                // Scroll to the selected search result
                RectF pageRect = MathUtils.unionRects(searchResult.textBlock.pageRects);
                // The union of all text rectangles of the result gives one area to scroll to on
                // its page, animated over 200 ms.
                fragment.scrollTo(pageRect, searchResult.pageNumber, SCROLL_ANIMATION_DURATION, false);
            }

        }
    }

    /**
     * Moves the document to the page picked in the thumbnail bar.
     */
    class ThumbnailBarListener implements PSPDFThumbnailBar.OnPageChangedListener {

        private ThumbnailBarListener() {
        }

        @Override
        public void onPageChanged(@NonNull PSPDFThumbnailBar view, @IntRange(from = 0) int page) {
            fragment.setPage(page);
        }
    }

    /**
     * A tap in the grid moves to that page and closes the grid.
     */
    class ThumbnailGridListener implements PSPDFThumbnailGrid.OnPageTappedListener {

        private ThumbnailGridListener() {
        }

        @Override
        public void onPageTapped(@NonNull PSPDFThumbnailGrid view, @IntRange(from = 0) int page) {
            fragment.setPage(page);
            view.hide();
        }
    }

    private void setupEventBus(@NonNull EventBus eventBus) {
        // Resubscribes when the bus changed, when nothing was subscribed yet, or after onPause
        // unsubscribed everything; otherwise the existing subscriptions stay.
        if (eventBus != this.eventBus || eventSubscriptions == null || eventSubscriptions.isUnsubscribed()) {
            this.eventBus = eventBus;

            if (eventSubscriptions != null) {
                // Clear old subscriptions if we are resubscribing.
                eventSubscriptions.unsubscribe();
            }
            // All subscriptions go into one composite so onPause and the next resubscribe can drop
            // them together.
            eventSubscriptions = new CompositeSubscription();

            // Handle toggleSystemUI commands from UI.
            eventSubscriptions.add(eventBus.eventsWithTypeMainThread(Commands.ToggleSystemBars.class).subscribe(new Action1<Commands.ToggleSystemBars>() {
                @Override
                public void call(@NonNull Commands.ToggleSystemBars toggleSystemBars) {
                    // Bar commands are ignored while any view is active, matching the tap handling
                    // in toggleSystemBars.
                    if (getActiveView() != PSPDFViews.Type.VIEW_NONE) {
                        return;
                    }

                    switch (toggleSystemBars.action) {
                        case 0: // Toggle
                            toggleSystemBars();
                            break;
                        case 1: // Show
                            if (!showingSystemBars) {
                                showSystemBars();
                            }
                            break;
                        case 2: // Hide
                            if (showingSystemBars) {
                                hideSystemBars();
                            }
                            break;
                    }
                }
            }));

            // Handle action bar icon visibility commands from UI.
            eventSubscriptions.add(
                    eventBus.eventsWithTypeMainThread(Commands.ToggleActionBarIconsVisibility.class).subscribe(new Action1<Commands.ToggleActionBarIconsVisibility>() {
                        @Override
                        public void call(Commands.ToggleActionBarIconsVisibility toggleActionBarIconsVisibility) {
                            // Action 0 shows the icons, any other hides them.
                            if (toggleActionBarIconsVisibility.action == 0) {
                                showActions();
                            } else {
                                hideActions();
                            }
                        }
                    }));
            // Annotation selection requested through the bus is passed on to the fragment.
            eventSubscriptions.add(
                    eventBus.eventsWithTypeMainThread(Commands.SelectAnnotation.class).subscribe(new Action1<Commands.SelectAnnotation>() {
                        @Override
                        public void call(Commands.SelectAnnotation selectAnnotation) {
                            fragment.setSelectedAnnotation(selectAnnotation.annotation);
                        }
                    }));
            eventSubscriptions.add(eventBus.eventsWithTypeMainThread(Commands.SearchSelectedText.class).subscribe(new Action1<Commands.SearchSelectedText>() {
                @Override
                public void call(Commands.SearchSelectedText searchSelectedText) {
                    onSearchSelectedText(searchSelectedText.selectedText);
                }
            }));
            // Builds the note editor from the loaded document's internal form, so it relies on
            // onDocumentLoaded having stored a document.
            eventSubscriptions.add(eventBus.eventsWithTypeMainThread(Commands.ShowAnnotationEditor.class).subscribe(new Action1<Commands.ShowAnnotationEditor>() {
                @Override
                public void call(Commands.ShowAnnotationEditor showAnnotationEditor) {
                    NoteAnnotationEditor editor = new NoteAnnotationEditor();
                    editor.bind(document.getInternal(), configuration.getConfiguration(), showAnnotationEditor.annotation);
                    editor.show(activity.getSupportFragmentManager(), "PSPDFKit.NoteAnnotationEditor");
                }
            }));
            // Any event on the bus while the thumbnail grid is active toggles that grid, the same
            // call onBackPressed makes for the active view.
            eventSubscriptions.add(eventBus.eventsMainThread().doOnNext(new Action1<Events.Event>() {
                @Override
                public void call(Events.Event event) {
                    if (getActiveView() == PSPDFViews.Type.VIEW_THUMBNAIL_GRID) {
                        views.toggleView(PSPDFViews.Type.VIEW_THUMBNAIL_GRID);
                    }
                }
            }).subscribe());
        }
    }

    private void setupStatusBarTintView() {
        // Takes the theme's colorPrimary, falling back to the library color when the theme does
        // not define it; the TypedArray is recycled after reading.
        TypedArray a = activity.obtainStyledAttributes(new int[] { R.attr.colorPrimary });
        int statusBarColor = a.getColor(0, activity.getResources().getColor(R.color.pspdf__color));
        a.recycle();

        statusBarTintView = new View(activity);
        statusBarTintView.setBackgroundColor(statusBarColor);

        // Insert the view into the DecorView to make sure that it appears above
        // all other views.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Added to the decor view so it draws above the content, sized to the status bar height
        // that the immersive animations slide it by.
        decorView.addView(statusBarTintView, ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight());
    }

    private int getStatusBarHeight() {
        Resources res = activity.getResources();
        // Looks up the platform status bar height dimension; a resource id of 0 means it was not
        // found, and the height is then 0.
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return res.getDimensionPixelSize(resourceId);
        } else {
            return 0;
        }
    }
}
