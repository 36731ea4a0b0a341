package com.pspdfkit.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.AnnotationToolbarThemeConfiguration;
import com.pspdfkit.datastructures.PSPDFTextBlock;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.datastructures.TextSelection;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.providers.DataProvider;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.events.Events;
import com.pspdfkit.framework.ActionResolver;
import com.pspdfkit.framework.AnnotationManagerImpl;
import com.pspdfkit.framework.AnnotationToolController;
import com.pspdfkit.framework.AnnotationTool;
import com.pspdfkit.framework.DocumentSource;
import com.pspdfkit.framework.FreeTextMode;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.HighlightMode;
import com.pspdfkit.framework.InkModeHandler;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.NoteModeHandler;
import com.pspdfkit.framework.PageAnnotationEditor;
import com.pspdfkit.framework.PageModeContainer;
import com.pspdfkit.framework.PageModeHandler;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.ScrollableView;
import com.pspdfkit.framework.SquigglyModeHandler;
import com.pspdfkit.framework.StrikeOutModeHandler;
import com.pspdfkit.framework.ToolHost;
import com.pspdfkit.framework.ToolItem;
import com.pspdfkit.framework.jni.TextRange;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.TextSelectionListener;
import com.pspdfkit.ui.drawable.PSPDFDrawableManager;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * Shows a document: it opens it from its URIs or data providers off the main thread, then shows
 * its pages in a document view, and tells its document listeners what happens. It also keeps the
 * annotation listeners, the drawable providers and the text selection of the view.
 */
public class PSPDFFragment extends Fragment implements PSPDFAnnotationManager, PSPDFDrawableManager, ToolHost {

    private static final String ARG_URIS = "PSPDFKit.Uris";
    private static final String ARG_SOURCES = "PSPDFKit.Sources";
    private static final String ARG_PASSWORDS = "PSPDFKit.Passwords";
    private static final String ARG_CONFIGURATION = "PSPDFKit.Configuration";
    private static final String STATE_PAGE = "PSPDFKit.Page";

    /** Hear about the document; the activity adds its own. */
    @NonNull public final List<DocumentListener> documentListeners = new ArrayList<>();

    @NonNull private final EventBus eventBus = new EventBus();
    @NonNull private final AnnotationManagerImpl annotationManager = new AnnotationManagerImpl();
    @NonNull private final List<PSPDFDrawableProvider> drawableProviders = new ArrayList<>();
    @NonNull private final CompositeSubscription subscriptions = new CompositeSubscription();
    @Nullable private PSPDFConfiguration configuration;
    @Nullable private PSPDFDocument document;
    @Nullable private ScrollableView documentView;
    @Nullable private FrameLayout container;
    @Nullable private Subscription loading;
    @Nullable private TextSelectionListener textSelectionListener;
    @Nullable private TextSelection textSelection;
    @Nullable private AnnotationToolController annotationStateManager;
    @Nullable private AnnotationTool activeTool;
    @Nullable private Integer backgroundColor;
    private int page;

    @NonNull
    public static PSPDFFragment newInstance(@NonNull List<Uri> documentUris, @Nullable List<String> passwords,
                                            @Nullable List<String> contentSignatures, @NonNull PSPDFConfiguration configuration) {
        Bundle args = arguments(passwords, configuration);
        args.putParcelableArrayList(ARG_URIS, new ArrayList<>(documentUris));
        return withArguments(args);
    }

    @NonNull
    public static PSPDFFragment newInstanceFromSources(@NonNull ArrayList<DataProvider> dataProviders, @Nullable List<String> passwords,
                                                       @Nullable List<String> contentSignatures, @NonNull PSPDFConfiguration configuration) {
        Bundle args = arguments(passwords, configuration);
        args.putParcelableArrayList(ARG_SOURCES, dataProviders);
        return withArguments(args);
    }

    private static Bundle arguments(@Nullable List<String> passwords, @NonNull PSPDFConfiguration configuration) {
        Bundle args = new Bundle();
        args.putStringArrayList(ARG_PASSWORDS, passwords == null ? null : new ArrayList<>(passwords));
        args.putParcelable(ARG_CONFIGURATION, configuration);
        return args;
    }

    private static PSPDFFragment withArguments(Bundle args) {
        PSPDFFragment fragment = new PSPDFFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = getArguments().getParcelable(ARG_CONFIGURATION);
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt(STATE_PAGE);
        }
        subscriptions.add(eventBus.eventsWithTypeMainThread(Commands.ShowPage.class).subscribe(new Action1<Commands.ShowPage>() {
            @Override
            public void call(Commands.ShowPage showPage) {
                setPage(showPage.page, true);
            }
        }));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedInstanceState) {
        container = new FrameLayout(inflater.getContext());
        container.setBackgroundColor(backgroundColor != null ? backgroundColor : configuration.getBackgroundColor());
        if (document == null) {
            container.addView(new ProgressBar(inflater.getContext()),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            load();
        } else {
            showDocument();
        }
        return container;
    }

    private void load() {
        if (loading != null) {
            return;
        }
        final Bundle args = getArguments();
        final android.content.Context context = getContext().getApplicationContext();
        GlobalState.setAppContext(context);
        loading = Observable.fromCallable(new Callable<PSPDFDocument>() {
            @Override
            public PSPDFDocument call() throws Exception {
                ArrayList<Uri> uris = args.getParcelableArrayList(ARG_URIS);
                ArrayList<DataProvider> sources = args.getParcelableArrayList(ARG_SOURCES);
                ArrayList<String> passwords = args.getStringArrayList(ARG_PASSWORDS);
                DocumentSource source = new DocumentSource(uris, uris == null ? sources : null, null, null);
                String password = passwords == null || passwords.isEmpty() ? null : passwords.get(0);
                return PSPDFDocument.createFromInternalDocument(InternalDocument.open(context, source, password));
            }
        }).subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(10))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PSPDFDocument>() {
                    @Override
                    public void call(PSPDFDocument loaded) {
                        loading = null;
                        document = loaded;
                        showDocument();
                        // A selected annotation gets its action mode (delete, edit, colour and size).
                        AnnotationActionModeManager.register(PSPDFFragment.this, configuration.getAnnotationToolbarThemeConfiguration() != null
                                ? configuration.getAnnotationToolbarThemeConfiguration()
                                : new AnnotationToolbarThemeConfiguration.Builder(getContext()).build());
                        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                            listener.onDocumentLoaded(loaded);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        loading = null;
                        if (container != null) {
                            container.removeAllViews();
                        }
                        for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                            listener.onDocumentLoadFailed(error);
                        }
                    }
                });
    }

    private void showDocument() {
        if (container == null || document == null) {
            return;
        }
        container.removeAllViews();
        documentView = new ScrollableView(getContext(), document, configuration, eventBus, annotationManager, new DocumentViewListener(), page);
        documentView.setDrawableProviders(drawableProviders);
        container.addView(documentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        new ActionResolver(this, documentView);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE, page);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (document != null && configuration.isAutosaveEnabled() && document.wasModified()) {
            final PSPDFDocument saved = document;
            saved.saveIfModifiedAsync(saved.getDefaultDocumentSaveOptions()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean written) {
                    for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                        listener.onDocumentSaved(saved);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable error) {
                    for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                        listener.onDocumentSaveFailed(error);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loading != null) {
            loading.unsubscribe();
        }
        subscriptions.unsubscribe();
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    @Nullable
    public PSPDFDocument getDocument() {
        return document;
    }

    @NonNull
    public PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int pageIndex) {
        setPage(pageIndex, false);
    }

    public void setPage(int pageIndex, boolean animated) {
        if (document != null) {
            pageIndex = Math.max(0, Math.min(pageIndex, document.getPageCount() - 1));
        }
        if (documentView != null) {
            documentView.setPage(pageIndex, animated);
        } else {
            page = pageIndex;
        }
    }

    /** Shows the rect of the page (PDF coordinates) within the duration, zooming to it when asked. */
    public void scrollTo(@NonNull RectF rect, int pageIndex, long duration, boolean zoom) {
        if (documentView != null) {
            documentView.scrollTo(rect, pageIndex, duration, zoom);
        }
    }

    public void setBackgroundColor(@ColorInt int color) {
        backgroundColor = color;
        if (container != null) {
            container.setBackgroundColor(color);
        }
    }

    public void registerDocumentListener(@NonNull DocumentListener listener) {
        if (!documentListeners.contains(listener)) {
            documentListeners.add(listener);
        }
    }

    @Nullable
    public PageAnnotationEditor getPageEditorForPage(int pageIndex) {
        PageLayout pageLayout = documentView == null ? null : documentView.getPageLayout(pageIndex);
        return pageLayout == null ? null : pageLayout.getPageEditor();
    }

    /** Selects the annotation on its page, as a tap on it would. */
    public void setSelectedAnnotation(@NonNull Annotation annotation) {
        setPage(annotation.getPageNumber(), false);
        PageAnnotationEditor editor = getPageEditorForPage(annotation.getPageNumber());
        if (editor != null) {
            editor.addAnnotations(annotation);
        }
    }

    /** The annotation tools; null until a document is shown. */
    @Nullable
    public AnnotationToolController getAnnotationStateManager() {
        if (annotationStateManager == null && document != null) {
            annotationStateManager = new AnnotationToolController(this, this, this);
        }
        return annotationStateManager;
    }

    // ---- text selection ----

    public void setTextSelectionListener(@Nullable TextSelectionListener listener) {
        textSelectionListener = listener;
    }

    @Nullable
    public TextSelection getTextSelection() {
        return textSelection;
    }

    public void clearTextSelection() {
        setTextSelection(null);
    }

    private void setTextSelection(@Nullable TextSelection selection) {
        TextSelection previous = textSelection;
        textSelection = selection;
        if (textSelectionListener != null) {
            textSelectionListener.onTextSelectionChange(selection, previous);
        }
        eventBus.post(new Events.OnTextSelected(selection));
    }

    // ---- annotation listeners ----

    @Override
    public void registerAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        annotationManager.registerAnnotationSelectedListener(listener);
    }

    @Override
    public void unregisterAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        annotationManager.unregisterAnnotationSelectedListener(listener);
    }

    @Override
    public void registerAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationManager.registerAnnotationDeselectedListener(listener);
    }

    @Override
    public void unregisterAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        annotationManager.unregisterAnnotationDeselectedListener(listener);
    }

    @Override
    public void registerAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        annotationManager.registerAnnotationUpdatedListener(listener);
    }

    @Override
    public void unregisterAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        annotationManager.unregisterAnnotationUpdatedListener(listener);
    }

    @Override
    public void clearAnnotationListeners() {
        annotationManager.clearAnnotationListeners();
    }

    @Override
    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean byUser) {
        annotationManager.notifyAnnotationSelected(annotation, byUser);
    }

    @Override
    public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean byUser) {
        annotationManager.notifyAnnotationDeselected(annotation, byUser);
    }

    @Override
    public void notifyAnnotationUpdated(@NonNull Annotation annotation) {
        annotationManager.notifyAnnotationUpdated(annotation);
    }

    // ---- drawables ----

    @Override
    public void registerDrawableProvider(@NonNull PSPDFDrawableProvider provider) {
        if (!drawableProviders.contains(provider)) {
            drawableProviders.add(provider);
            if (documentView != null) {
                documentView.setDrawableProviders(drawableProviders);
            }
        }
    }

    @Override
    public void unregisterDrawableProvider(@NonNull PSPDFDrawableProvider provider) {
        drawableProviders.remove(provider);
        if (documentView != null) {
            documentView.setDrawableProviders(drawableProviders);
        }
    }

    @Override
    public void clearDrawableProviders() {
        drawableProviders.clear();
        if (documentView != null) {
            documentView.setDrawableProviders(drawableProviders);
        }
    }

    // ---- annotation tools ----

    /** Puts the tool on the pages, so that touches on them create its annotations. */
    @Override
    public void activateTool(@NonNull com.pspdfkit.annotations.AnnotationType type, @NonNull AnnotationTool tool) {
        activeTool = tool;
        if (documentView != null) {
            documentView.setLocked(true);
            // Each shown page gets its own handler of the tool's kind, which takes the touches.
            for (int i = 0; i < documentView.getChildCount(); i++) {
                PageModeContainer container = documentView.getPageLayoutAt(i).getModeContainer();
                container.recycle();
                container.modeHandler = modeHandlerFor(type, tool);
                if (container.modeHandler != null) {
                    container.modeHandler.attach(container, eventBus);
                }
            }
        }
    }

    @Nullable
    private static PageModeHandler modeHandlerFor(@NonNull com.pspdfkit.annotations.AnnotationType type, @NonNull AnnotationTool tool) {
        switch (type) {
            case INK:
                return new InkModeHandler(tool);
            case NOTE:
                return new NoteModeHandler(tool);
            case HIGHLIGHT:
                return new HighlightMode(tool);
            case STRIKEOUT:
                return new StrikeOutModeHandler(tool);
            case SQUIGGLY:
                return new SquigglyModeHandler(tool);
            case FREETEXT:
                return new FreeTextMode(tool);
            default:
                return null;
        }
    }

    @Override
    public void reset() {
        activeTool = null;
        if (documentView != null) {
            documentView.setLocked(false);
            // Ending a tool's handler turns what it collected into annotations.
            for (int i = 0; i < documentView.getChildCount(); i++) {
                documentView.getPageLayoutAt(i).getModeContainer().recycle();
            }
        }
    }

    @Override
    public void selectToolItem(@NonNull ToolItem item, int longPressResId) {
        AnnotationToolController controller = getAnnotationStateManager();
        if (controller != null) {
            controller.selectType(item.type);
        }
    }

    private final class DocumentViewListener implements ScrollableView.DocumentViewListener {
        @Override
        public void onPageChanged(int pageIndex) {
            page = pageIndex;
            eventBus.post(new Events.OnPageChanged(pageIndex));
            for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                listener.onPageChanged(document, pageIndex);
            }
        }

        @Override
        public void onZoomed(int pageIndex, float zoom) {
            eventBus.post(new Events.OnZoomScaleFactorChanged(document, pageIndex, zoom));
            for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                listener.onDocumentZoomed(document, pageIndex, zoom);
            }
        }

        /** A tap on a link carries out its action; other taps go to the listeners, then toggle the HUD. */
        @Override
        public boolean onPageTap(int pageIndex, @Nullable MotionEvent event, @Nullable PointF pdfPoint, @Nullable Annotation annotation) {
            if (textSelection != null) {
                clearTextSelection();
                return true;
            }
            if (pageIndex >= 0) {
                for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                    if (listener.onPageClick(document, pageIndex, event, pdfPoint, annotation)) {
                        return true;
                    }
                }
                if (annotation instanceof LinkAnnotation && ((LinkAnnotation) annotation).getAction() != null) {
                    eventBus.post(new Commands.ExecuteAction(((LinkAnnotation) annotation).getAction()));
                    return true;
                }
            }
            for (DocumentListener listener : new ArrayList<>(documentListeners)) {
                if (listener.onDocumentClick()) {
                    return true;
                }
            }
            return false;
        }

        /** Selects the word under a long press, when text selection is allowed. */
        @Override
        public boolean onPageLongPress(int pageIndex, @NonNull PointF pdfPoint) {
            if (!configuration.isTextSelectionEnabled()) {
                return false;
            }
            TextRange word = document.getInternal().getPage(pageIndex).nativePage.getTextParser().wordAt(pdfPoint.x, pdfPoint.y, 10);
            if (word == null) {
                return false;
            }
            Range range = new Range(word.getRange().getPosition(), word.getRange().getLength());
            PSPDFTextBlock block = PSPDFTextBlock.create(document, pageIndex, range);
            setTextSelection(new TextSelection(block.text, pageIndex, Collections.singletonList(block)));
            return true;
        }

        @Override
        public void onPageEvent(@NonNull PageView pageView, int eventType) {
        }
    }
}
