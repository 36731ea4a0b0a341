/*
 * Shows a document as page views placed by a layout strategy, and turns touches into paging,
 * scrolling, zooming, taps and annotation drags. At most three pages are children at once: the
 * current page and its two neighbours, tracked by page index in pageLayouts. updatePages keeps
 * that set current whenever the page, the scroll or the size changes. The strategy is created in
 * onSizeChanged once the view has a real size, so most calls do nothing or only store the page
 * until then. Gesture callbacks share page, scrolling, dragging and touchedPage, which are reset
 * on each ACTION_DOWN and decide where the later events of that gesture go.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The document view: it shows the pages of a document as {@link PageLayout}s placed by a page
 * layout strategy (one page at a time, or a continuous strip), and turns touches into paging,
 * scrolling, zooming and taps on pages.
 */
@SuppressLint("ViewConstructor")
public final class ScrollableView extends ViewGroup {

    /** Hears what the user does with the document. */
    public interface DocumentViewListener {
        void onPageChanged(int page);

        /**
         * Called when a pinch ends, with the current page and the zoom scale the strategy holds
         * for it.
         */
        void onZoomed(int page, float zoom);

        /** A tap on the page (page -1 and no event for a tap beside the pages); whether it was used. */
        boolean onPageTap(int page, @Nullable MotionEvent event, @Nullable PointF pdfPoint, @Nullable Annotation annotation);

        /** A long press on the page that no annotation took; whether it was used. */
        boolean onPageLongPress(int page, @NonNull PointF pdfPoint);

        /**
         * Forwarded unchanged from the page views' touch listeners.
         */
        void onPageEvent(@NonNull PageView pageView, int eventType);
    }

    @NonNull private final PSPDFDocument document;
    @NonNull private final PSPDFConfiguration configuration;
    @NonNull private final EventBus eventBus;
    @NonNull private final PSPDFAnnotationManager annotationManager;
    @NonNull private final DocumentViewListener listener;
    @NonNull private final TapAwareGestureDetector gestureDetector;
    @NonNull private final ScaleGestureDetector scaleDetector;
    /**
     * Mirrors the children. Each PageLayout added as a child is put here under its page index, and
     * removePage takes it out of both.
     */
    @NonNull private final SparseArray<PageLayout> pageLayouts = new SparseArray<>();
    @NonNull private List<PSPDFDrawableProvider> drawableProviders = new ArrayList<>();
    /**
     * Stays null until onSizeChanged first sees a non-zero size, and is replaced on every later
     * size change.
     */
    @Nullable private BasePageLayout layout;
    private int page;
    /**
     * True once the current gesture has scrolled or flung. onTouchEvent reads it on ACTION_UP to
     * decide whether a paged strategy gets onUp.
     */
    private boolean scrolling;
    /** Whether the current drag moves or resizes the selected annotation instead of the pages. */
    private boolean dragging;
    /**
     * The page under the finger at ACTION_DOWN, or null when the touch began beside the pages. Up
     * and cancel go to this page even if the finger ends elsewhere.
     */
    @Nullable private PageLayout touchedPage;

    public ScrollableView(@NonNull Context context, @NonNull PSPDFDocument document, @NonNull PSPDFConfiguration configuration,
                          @NonNull EventBus eventBus, @NonNull PSPDFAnnotationManager annotationManager,
                          @NonNull DocumentViewListener listener, int page) {
        super(context);
        this.document = document;
        this.configuration = configuration;
        this.eventBus = eventBus;
        this.annotationManager = annotationManager;
        this.listener = listener;
        // Clamps the starting page to a valid index; with 10 pages, 12 becomes 9.
        this.page = MathUtils.clampInt(page, 0, document.getPageCount() - 1);
        this.gestureDetector = new TapAwareGestureDetector(context, new Gestures());
        this.scaleDetector = new ScaleGestureDetector(context, new Scaling());
        setBackgroundColor(configuration.getBackgroundColor());
        // Lets the page layouts draw beyond their own child bounds.
        setClipChildren(false);
    }

    @NonNull
    public PSPDFDocument getDocument() {
        return document;
    }

    @NonNull
    public EventBus getEventBus() {
        return eventBus;
    }

    public int getPage() {
        return page;
    }

    public int getPageCount() {
        return document.getPageCount();
    }

    @Nullable
    public BasePageLayout getLayout() {
        return layout;
    }

    /** The page's layout while the page is in the view, or null. */
    @Nullable
    public PageLayout getPageLayout(int pageIndex) {
        // Only the current page and its neighbours are held, so other indices give null.
        return pageLayouts.get(pageIndex);
    }

    @NonNull
    public PageLayout getPageLayoutAt(int childIndex) {
        return (PageLayout) getChildAt(childIndex);
    }

    /** The page's size in pixels at zoom 1, fitted to the view as the configuration says. */
    @NonNull
    public Size getFittedPageSize(int pageIndex) {
        // Scales the page to the view width, or for FIT_TO_SCREEN to whichever side is tighter. A
        // 600x800 page in a 1080x1200 view has width scale 1.8 and height scale 1.5, so it fits at
        // 900x1200. Before layout the width is 0 and so is the size.
        Size size = document.getPageSize(pageIndex);
        float scale = getWidth() / size.width;
        if (configuration.getFitMode() == PageFitMode.FIT_TO_SCREEN) {
            scale = Math.min(scale, getHeight() / size.height);
        }
        return new Size(size.width * scale, size.height * scale);
    }

    /** Whether the user can work with the pages now (not in the middle of a zoom animation). */
    public boolean isInteractive() {
        return layout != null && !layout.isAnimating();
    }

    public void setPage(int pageIndex, boolean animated) {
        pageIndex = MathUtils.clampInt(pageIndex, 0, document.getPageCount() - 1);
        // Without a strategy the index is only stored, and onSizeChanged scrolls to it. With one,
        // the field is left alone and changes in onPageChanged.
        if (layout == null) {
            page = pageIndex;
        } else {
            layout.scrollToPage(pageIndex, animated);
        }
    }

    /** Shows the rect of the page (PDF coordinates), zooming to it when asked. */
    public void scrollTo(@NonNull RectF rect, int pageIndex, long duration, boolean zoom) {
        if (layout == null) {
            return;
        }
        // A zoom uses the rect. Without zoom only the page changes, animated when duration is
        // above 0, and the rect is ignored.
        if (zoom) {
            layout.zoomToRectWithDuration(rect, pageIndex, duration);
        } else if (pageIndex != page) {
            setPage(pageIndex, duration > 0);
        }
    }

    public void setLocked(boolean locked) {
        if (layout != null) {
            layout.setLocked(locked);
        }
    }

    public void setDrawableProviders(@NonNull List<PSPDFDrawableProvider> providers) {
        // Keeps its own copy, which pages created later in updatePages also receive.
        drawableProviders = new ArrayList<>(providers);
        for (int i = 0; i < getChildCount(); i++) {
            getPageLayoutAt(i).getPageView().setDrawableProviders(drawableProviders);
        }
    }

    /** Scrolling hook of the layout strategies: keeps the pages around the shown one in the view. */
    public void onComputeScroll() {
        updatePages();
    }

    public void onPageChanged(int pageIndex) {
        // A repeated index neither reloads pages nor notifies the listener.
        if (pageIndex == page) {
            return;
        }
        page = pageIndex;
        // The window must move first so that the new page's layout exists before it is refreshed
        // as the shown page.
        updatePages();
        PageLayout shown = pageLayouts.get(pageIndex);
        if (shown != null) {
            shown.refresh(true);
        }
        listener.onPageChanged(pageIndex);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size leaves any existing strategy and pages as they are.
        if (w == 0 || h == 0) {
            return;
        }
        // Every page is dropped because fitted sizes depend on the view size. The loop runs
        // backwards since removePage shrinks the array.
        for (int i = pageLayouts.size() - 1; i >= 0; i--) {
            removePage(pageLayouts.keyAt(i));
        }
        float maxZoom = configuration.getMaxZoomScale();
        int margin = configuration.getPagePadding();
        // The new strategy starts from zoom 1 with the configured maximum zoom and page padding.
        layout = configuration.getScrollMode() == PageScrollMode.CONTINUOUS
                ? new ContinuousHorizontalLayout(this, w, h, 1f, maxZoom, margin)
                : new PagedHorizontalLayout(this, w, h, 1f, maxZoom, margin);
        // Pages are created before the scroll so the strategy has children to place at the stored
        // page.
        updatePages();
        layout.scrollToPage(page, false);
    }

    /** Adds the layouts of the pages that are (or are about to be) in view and drops the others. */
    private void updatePages() {
        if (layout == null) {
            return;
        }
        // The window is clamped to the document. Page 0 of 5 gives 0..1, page 4 gives 3..4, and a
        // single page gives 0..0.
        int first = Math.max(0, page - 1);
        int last = Math.min(document.getPageCount() - 1, page + 1);
        // Runs backwards so removals do not shift the keys still to be visited.
        for (int i = pageLayouts.size() - 1; i >= 0; i--) {
            int index = pageLayouts.keyAt(i);
            if (index < first || index > last) {
                removePage(index);
            }
        }
        for (int i = first; i <= last; i++) {
            if (pageLayouts.get(i) == null) {
                PageLayout pageLayout = new PageLayout(this, document, i, getFittedPageSize(i), configuration, eventBus,
                        annotationManager, touchListenerFor(i));
                pageLayout.getPageView().setDrawableProviders(drawableProviders);
                pageLayouts.put(i, pageLayout);
                // Adds the child without a layout request, so placePage sizes and positions it
                // directly.
                addViewInLayout(pageLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
                placePage(pageLayout);
                // Only the page being shown is refreshed with true.
                pageLayout.refresh(i == page);
            } else {
                placePage(pageLayouts.get(i));
            }
        }
    }

    @NonNull
    private PageView.PageTouchListener touchListenerFor(final int pageIndex) {
        // Each listener captures its page index, so page taps reach the DocumentViewListener with
        // the right page.
        return new PageView.PageTouchListener() {
            @Override
            public boolean onPageTouch(MotionEvent event, PointF pdfPoint, Annotation clickedAnnotation) {
                return listener.onPageTap(pageIndex, event, pdfPoint, clickedAnnotation);
            }

            @Override
            public void onPageEvent(@NonNull PageView pageView, int eventType) {
                listener.onPageEvent(pageView, eventType);
            }
        };
    }

    private void placePage(@NonNull PageLayout pageLayout) {
        // Only PageLayoutBase strategies set the page's zoom scale and measure it; every strategy
        // positions it. The callers make sure layout is non-null.
        if (layout instanceof PageLayoutBase) {
            pageLayout.setZoomScale(((PageLayoutBase) layout).getZoomScale(pageLayout.getState().pageIndex));
            ((PageLayoutBase) layout).measurePage(pageLayout);
        }
        layout.layoutPage(pageLayout);
    }

    private void removePage(int pageIndex) {
        // The index must be present, or pageLayout is null. The layout is recycled before it
        // leaves the view.
        PageLayout pageLayout = pageLayouts.get(pageIndex);
        pageLayouts.remove(pageIndex);
        pageLayout.recycle();
        removeViewInLayout(pageLayout);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent offers; children are measured only through the strategy.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        for (int i = 0; i < getChildCount(); i++) {
            PageLayout pageLayout = getPageLayoutAt(i);
            if (layout instanceof PageLayoutBase) {
                ((PageLayoutBase) layout).measurePage(pageLayout);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (layout == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            placePage(getPageLayoutAt(i));
        }
    }

    @Override
    public void computeScroll() {
        // Keeps asking for frames while the strategy reports that a scroll or fling is still
        // running.
        if (layout instanceof PageLayoutBase && ((PageLayoutBase) layout).computeScroll()) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (layout == null) {
            return false;
        }
        // Both detectors see every event, the scale detector first.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // A paged strategy hears the release only when the gesture neither scrolled nor flung.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && layout instanceof PagedLayout && !scrolling) {
            ((PagedLayout) layout).onUp();
        }
        return true;
    }

    /** The event in the coordinates of the page it falls on, or null when it misses the pages. */
    @Nullable
    private MotionEvent onPage(@NonNull MotionEvent event, @Nullable PageLayout pageLayout) {
        if (pageLayout == null) {
            return null;
        }
        MotionEvent local = MotionEvent.obtain(event);
        // Shifts from view coordinates to page coordinates. With x 100, scrollX 1200 and page left
        // 1150, the local x is 150.
        local.offsetLocation(getScrollX() - pageLayout.getLeft(), getScrollY() - pageLayout.getTop());
        return local;
    }

    @Nullable
    private PageLayout pageAt(@NonNull MotionEvent event) {
        // Hit-tests in content coordinates, adding the scroll offset, and returns the first child
        // that contains the point.
        float x = event.getX() + getScrollX();
        float y = event.getY() + getScrollY();
        for (int i = 0; i < getChildCount(); i++) {
            PageLayout pageLayout = getPageLayoutAt(i);
            if (x >= pageLayout.getLeft() && x < pageLayout.getRight() && y >= pageLayout.getTop() && y < pageLayout.getBottom()) {
                return pageLayout;
            }
        }
        return null;
    }

    private final class Gestures extends TapAwareGestureDetector.SimpleGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            // Resets the per-gesture state and gives the touched page the first look at the down
            // event.
            scrolling = false;
            dragging = false;
            touchedPage = pageAt(event);
            MotionEvent local = onPage(event, touchedPage);
            if (local != null) {
                touchedPage.getGestureReceiver().onDown(local);
            }
            return layout.onDown((int) event.getX(), (int) event.getY());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll of a gesture decides once whether it drags the selected annotation
            // (the page's onResizeStart accepted it) or scrolls the pages.
            if (!scrolling) {
                scrolling = true;
                MotionEvent local = onPage(e1, touchedPage);
                dragging = local != null && touchedPage.getGestureReceiver().onResizeStart(local);
                if (!dragging) {
                    layout.onScrollStart();
                }
            }
            if (dragging) {
                return touchedPage.getGestureReceiver().onScroll(e1, e2, distanceX, distanceY);
            }
            return layout.onScroll((int) distanceX, (int) distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // During an annotation drag a fling is swallowed so the pages do not move.
            if (dragging) {
                return true;
            }
            scrolling = true;
            // Velocities are passed to the strategy negated.
            return layout.onFling((int) -velocityX, (int) -velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            PageLayout pageLayout = pageAt(event);
            MotionEvent local = onPage(event, pageLayout);
            if (local != null && pageLayout.getGestureReceiver().onSingleTapConfirmed(local)) {
                return true;
            }
            // When the tap misses the pages, or the page does not use it, the listener gets page
            // -1 with null event, point and annotation.
            return listener.onPageTap(-1, null, null, null);
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            return layout.onDoubleTap((int) event.getX(), (int) event.getY());
        }

        @Override
        public void onLongPress(MotionEvent event) {
            PageLayout pageLayout = pageAt(event);
            MotionEvent local = onPage(event, pageLayout);
            // A long press that no annotation took is reported in PDF coordinates, found by
            // inverting the page's PDF-to-view matrix.
            if (local != null && !pageLayout.getGestureReceiver().onLongPressAnnotation(local)) {
                PointF pdfPoint = new PointF(local.getX(), local.getY());
                MatrixUtils.inverseMapPoint(pdfPoint, pageLayout.getPdfToViewMatrix(null));
                listener.onPageLongPress(pageLayout.getState().pageIndex, pdfPoint);
            }
        }

        @Override
        public void onUpEvent(MotionEvent event) {
            MotionEvent local = onPage(event, touchedPage);
            if (local != null) {
                touchedPage.getGestureReceiver().onUp(local);
            }
        }

        @Override
        public void onCancelEvent(MotionEvent event) {
            MotionEvent local = onPage(event, touchedPage);
            if (local != null) {
                touchedPage.getGestureReceiver().onCancel(local);
            }
        }
    }

    private final class Scaling extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // A pinch starts the same way as a scroll, so the strategy stops any running motion
            // first.
            layout.onScrollStart();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return layout.onScale(detector.getScaleFactor(), (int) detector.getFocusX(), (int) detector.getFocusY());
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Only PageLayoutBase strategies end the zoom and report it, with the scale they hold
            // for the current page.
            if (layout instanceof PageLayoutBase) {
                ((PageLayoutBase) layout).finishZoom();
                listener.onZoomed(page, ((PageLayoutBase) layout).getZoomScale(page));
            }
        }
    }
}
