package com.pspdfkit.framework.views.page;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.AnnotationLayout;
import com.pspdfkit.framework.BaseGestureHandler;
import com.pspdfkit.framework.ExitEditModeAction;
import com.pspdfkit.framework.GestureHandler;
import com.pspdfkit.framework.MatrixUtils;
import com.pspdfkit.framework.NoteAnnotationView;
import com.pspdfkit.framework.PageAnnotationEditor;
import com.pspdfkit.framework.PageModeContainer;
import com.pspdfkit.framework.PageView;
import com.pspdfkit.framework.ScrollableView;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

/**
 * One page in the document view: the rendered page, the layer that annotation tools draw on, and
 * the views of annotations being edited, all placed with the page's PDF-to-view matrix.
 */
@SuppressLint("ViewConstructor")
public final class PageLayout extends AnnotationLayout {

    /** What the parts of a page share: the page, its fitted size and zoom, and what not to render. */
    public static final class PageLayoutState {
        @NonNull public final PSPDFDocument document;
        public final int pageIndex;
        /** The page's size in pixels at zoom 1, fitted to the view. */
        @NonNull public final Size pageSize;
        public float zoomScale = 1f;
        /** Annotations shown by their own views while edited, so the page render leaves them out. */
        @NonNull public final List<Integer> annotationObjectNumbers = new ArrayList<>();

        PageLayoutState(@NonNull PSPDFDocument document, int pageIndex, @NonNull Size pageSize) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Nullable
        public ArrayList<Integer> getRenderOptions() {
            return annotationObjectNumbers.isEmpty() ? null : new ArrayList<>(annotationObjectNumbers);
        }
    }

    @NonNull private final ScrollableView parentView;
    @NonNull private final PageLayoutState state;
    @NonNull private final PageView pageView;
    @NonNull private final PageModeContainer modeContainer;
    @NonNull private final PageAnnotationEditor pageEditor;
    @NonNull private final Map<NoteAnnotation, NoteAnnotationView> noteViews = new HashMap<>();
    @NonNull private final PSPDFAnnotationManager annotationManager;
    @NonNull private final GestureHandler gestureReceiver;
    @NonNull private final Subscription clearSelection;

    public PageLayout(@NonNull ScrollableView parentView, @NonNull PSPDFDocument document, int pageIndex, @NonNull Size fittedSize,
                      @NonNull PSPDFConfiguration configuration, @NonNull EventBus eventBus,
                      @NonNull PSPDFAnnotationManager annotationManager, @NonNull PageView.PageTouchListener touchListener) {
        super(parentView.getContext());
        this.parentView = parentView;
        this.state = new PageLayoutState(document, pageIndex, fittedSize);
        this.pageView = new PageView(this, touchListener, configuration, eventBus);
        this.modeContainer = new PageModeContainer(getContext(), eventBus);
        addView(pageView);
        addView(modeContainer);
        this.pageEditor = new PageAnnotationEditor(this, configuration, annotationManager);
        pageEditor.updateEditableTypes(document);
        pageEditor.eventBus = eventBus;
        // The editor sees each gesture before the page view's annotation and page taps.
        gestureReceiver = new BaseGestureHandler.GestureHandlerChain(Arrays.asList(pageEditor.gestureListener, pageView.getGestureReceiver()));
        clearSelection = eventBus.eventsWithTypeMainThread(Commands.ClearSelectedAnnotations.class).subscribe(new ExitEditModeAction(pageEditor));
        this.annotationManager = annotationManager;
        annotationManager.registerAnnotationUpdatedListener(pageView);
        annotationManager.registerAnnotationSelectedListener(pageEditor);
        setClipChildren(false);
    }

    @NonNull
    public PageLayoutState getState() {
        return state;
    }

    @NonNull
    public PageView getPageView() {
        return pageView;
    }

    @NonNull
    public PageModeContainer getModeContainer() {
        return modeContainer;
    }

    @NonNull
    public ScrollableView getParentView() {
        return parentView;
    }

    @NonNull
    public GestureHandler getGestureReceiver() {
        return gestureReceiver;
    }

    @NonNull
    public PageAnnotationEditor getPageEditor() {
        return pageEditor;
    }

    /** Maps PDF coordinates of the page (y up, in points) to this view at the current zoom. */
    @Override
    @NonNull
    public Matrix getPdfToViewMatrix(@Nullable Matrix matrix) {
        if (matrix == null) {
            matrix = new Matrix();
        }
        Size pdfSize = state.document.getPageSize(state.pageIndex);
        float scale = state.pageSize.width * state.zoomScale / pdfSize.width;
        matrix.setScale(scale, -scale);
        matrix.postTranslate(0, pdfSize.height * scale);
        return matrix;
    }

    /** Takes the zoom the document view now shows the page at. */
    public void setZoomScale(float zoomScale) {
        state.zoomScale = zoomScale;
    }

    /** Redraws the page at its zoom: the whole page again when asked, and the visible detail. */
    public void refresh(boolean renderHighRes) {
        pageView.snapshotLayer.requestRender(renderHighRes);
        if (pageView.zoomLayer.isWorthRendering()) {
            pageView.zoomLayer.render();
        } else {
            pageView.zoomLayer.cancelRender();
        }
        pageView.invalidate();
        modeContainer.refresh();
        requestLayout();
    }

    /** While locked, the document view keeps the page still, e.g. while a tool draws on it. */
    public void setLocked(boolean locked) {
        parentView.setLocked(locked);
    }

    /** While a tool's gesture runs on the page, the document view leaves the touches to it. */
    public void setModeEnabled(boolean enabled) {
        requestDisallowInterceptTouchEvent(enabled);
        modeContainer.invalidate();
    }

    /**
     * The listener hears the page's next event (a render done) once and is then removed; the page
     * is drawn again for it.
     */
    public void addPageListener(@NonNull final PageView.PageListener listener) {
        pageView.addListener(new PageView.PageListener() {
            @Override
            public void onPageEvent(@NonNull PageView pageView, int eventType) {
                pageView.removeListener(this);
                listener.onPageEvent(pageView, eventType);
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                refresh(true);
            }
        });
    }

    @Nullable
    public NoteAnnotationView getNoteView(@NonNull NoteAnnotation annotation) {
        return noteViews.get(annotation);
    }

    @NonNull
    public NoteAnnotationView createNoteView(@NonNull NoteAnnotation annotation) {
        NoteAnnotationView view = new NoteAnnotationView(getContext());
        view.setAnnotation(annotation);
        view.setLayoutParams(new LayoutParams(annotation.getBoundingBox(), LayoutParams.SizingMode.BOUNDING_BOX));
        noteViews.put(annotation, view);
        return view;
    }

    /** The line of text at x, y of this view, in this view's coordinates, or null. */
    @Nullable
    public RectF getTappedRect(int x, int y) {
        Matrix matrix = getPdfToViewMatrix(null);
        PointF pdfPoint = new PointF(x, y);
        MatrixUtils.inverseMapPoint(pdfPoint, matrix);
        RectF text = state.document.getInternal().getPage(state.pageIndex).nativePage.getTextRect(pdfPoint, 10);
        if (text == null) {
            return null;
        }
        RectF rect = new RectF();
        MatrixUtils.copyAndMapRect(text, rect, matrix);
        rect.sort();
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    /** Lets go of the page's renders and editors when it leaves the document view. */
    public void recycle() {
        pageEditor.exitEditMode(false);
        clearSelection.unsubscribe();
        annotationManager.unregisterAnnotationUpdatedListener(pageView);
        annotationManager.unregisterAnnotationSelectedListener(pageEditor);
        pageView.recycle();
        modeContainer.recycle();
        noteViews.clear();
    }
}
