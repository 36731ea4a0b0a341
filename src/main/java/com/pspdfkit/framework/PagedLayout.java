/*
 * Lays out a document one page per slot, using two scrollers: containerScroller moves the view's
 * scroll position between page slots, and pageScroller pans the current page inside its slot
 * through pageScrollX and pageScrollY. Only currentPage uses pageZoom; every other page is
 * measured at initialZoom and centred vertically. Gestures arrive through onDown, onScrollStart,
 * onScale and onUp, and computeScroll has to be called each frame to advance both scrollers and to
 * switch currentPage once a slot scroll lands. Zoom animations run through zoomAnimator, which
 * calls onScale on each frame and finishZoom at the end; subclasses supply the slot offsets.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * A layout that shows one page at a time. Swiping scrolls the view from page to page; the shown
 * page can be zoomed and panned on its own, and the other pages stay at the fitted zoom.
 */
public abstract class PagedLayout extends PageLayoutBase {

    /**
     * A multiple of initialZoom, not an absolute zoom.
     */
    private static final float DOUBLE_TAP_ZOOM = 2.5f;

    protected int currentPage;
    /** Where the shown page is drawn within its slot, and its zoom. */
    protected int pageScrollX;
    protected int pageScrollY;
    protected float pageZoom;
    /** Whether the shown page was zoomed when the current gesture started. */
    protected boolean pageZoomed;
    /**
     * Cleared at the start of each touch in onDown and when panning stops in stopScroll.
     */
    protected boolean flingLocked;
    /** Pans the shown page. */
    @NonNull protected final Scroller pageScroller;
    /** Scrolls the view from page to page. */
    @NonNull protected final Scroller containerScroller;
    /**
     * The container's scroll position when the current drag began, recorded in onScrollStart.
     */
    protected int startScrollX;
    protected int startScrollY;
    /**
     * Set when this class starts a zoom animation and cleared by finishZoom or
     * resetAnimationState(true); isAnimating also counts running scrollers.
     */
    private boolean animating;

    public PagedLayout(@NonNull ScrollableView container, int width, int height, float minZoom, float maxZoom, int margin) {
        super(container, width, height, minZoom, maxZoom, margin);
        pageScroller = new Scroller(container.getContext(), new DecelerateInterpolator());
        containerScroller = new Scroller(container.getContext(), new DecelerateInterpolator());
        // Starts on the view's page, clamped into the document's page range, at the fitted zoom.
        currentPage = MathUtils.clampInt(container.getPage(), 0, document.getPageCount() - 1);
        pageZoom = initialZoom;
    }

    /** Where the page's slot starts, from the start of the first. */
    public abstract int getPageOffset(int pageNumber);

    public abstract int getPageMinScroll(int pageNumber);

    /** Shows the page unzoomed and centred in its slot. */
    protected void preparePage(int page) {
        pageZoom = initialZoom;
        Size size = pageSizes.get(page);
        // Centres the page in its slot: viewport 1080 px and a 600 pt page at zoom 1.5 (900 px)
        // give (1080 - 900) / 2 = 90; a page wider than the view gets 0.
        pageScrollX = Math.max((viewportWidth - (int) (size.width * pageZoom)) / 2, 0);
        pageScrollY = Math.max((viewportHeight - (int) (size.height * pageZoom)) / 2, 0);
    }

    /** Whether a swipe may go on to the next page: not while the layout is locked. */
    protected boolean canSwipePages(boolean force) {
        return force || !locked;
    }

    private int pageWidth() {
        return (int) (pageSizes.get(currentPage).width * pageZoom);
    }

    private int pageHeight() {
        return (int) (pageSizes.get(currentPage).height * pageZoom);
    }

    /** How far the zoomed page may pan: it keeps covering the view, or stays centred if smaller. */
    protected int getMinOffsetX() {
        // Viewport 1000 and page 1600 px: min = min(-600, 0) = -600 and max = 0, so it pans from
        // one edge flush to the other; page 800 px: min = min(200, 100) = 100 and max = 100, so it
        // is held centred.
        return Math.min(viewportWidth - pageWidth(), Math.max((viewportWidth - pageWidth()) / 2, 0));
    }

    protected int getMaxOffsetX() {
        return Math.max(0, (viewportWidth - pageWidth()) / 2);
    }

    protected int getMinOffsetY() {
        return Math.min(viewportHeight - pageHeight(), Math.max((viewportHeight - pageHeight()) / 2, 0));
    }

    protected int getMaxOffsetY() {
        return Math.max(0, (viewportHeight - pageHeight()) / 2);
    }

    @Override
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public Size getPageSize(int page) {
        return pageSizes.get(page);
    }

    @Override
    public float getZoomScale(int page) {
        // Only the current page carries the gesture zoom, so a page that becomes current is reset
        // through preparePage first.
        return page == currentPage ? pageZoom : initialZoom;
    }

    public int getPageWidth(int page) {
        return (int) (pageSizes.get(page).width * getZoomScale(page));
    }

    @Override
    public int getPageHeight(int page) {
        return (int) (pageSizes.get(page).height * getZoomScale(page));
    }

    @Override
    public int getPageY(int page) {
        // Other pages are centred vertically at fitted zoom, with 0 when a page is taller than the
        // view.
        return page == currentPage ? pageScrollY : Math.max((viewportHeight - getPageHeight(page)) / 2, 0);
    }

    @Override
    public int getMinScrollX() {
        // Both limits are 0: panning of a zoomed page goes through pageScrollX and pageScrollY,
        // not through negative container scroll.
        return 0;
    }

    @Override
    public int getMinScrollY() {
        return 0;
    }

    @Override
    public void measurePage(@NonNull PageLayout pageLayout) {
        int page = pageLayout.getState().pageIndex;
        // EXACTLY specs force each page view to its zoomed size, so the child cannot pick its own.
        pageLayout.measure(View.MeasureSpec.makeMeasureSpec(getPageWidth(page), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(getPageHeight(page), View.MeasureSpec.EXACTLY));
    }

    @Override
    public void layoutPage(@NonNull PageLayout pageLayout) {
        int page = pageLayout.getState().pageIndex;
        int x = getPageX(page);
        int y = getPageY(page);
        pageLayout.layout(x, y, x + getPageWidth(page), y + getPageHeight(page));
    }

    @Override
    public boolean onDown(int x, int y) {
        flingLocked = false;
        return true;
    }

    @Override
    public boolean onScrollStart() {
        super.onScrollStart();
        // Stops a slot scroll that is still settling so the drag continues from where the view is
        // now.
        containerScroller.forceFinished(true);
        startScrollX = container.getScrollX();
        startScrollY = container.getScrollY();
        // The 0.01 tolerance counts float drift around the fitted zoom as unzoomed.
        pageZoomed = pageZoom > initialZoom + 0.01f;
        return true;
    }

    /** At the end of a drag that was not a fling: settle on the page most in view. */
    public void onUp() {
        // Acts only when no slot scroll runs and the view rests off the current slot; getPageAt
        // picks the slot under scroll X and an animated scroll snaps to it.
        if (containerScroller.isFinished() && container.getScrollX() != getPageOffset(currentPage)) {
            scrollToPage(getPageAt(container.getScrollX(), 0), true);
        }
    }

    @Override
    public boolean onScale(float scaleFactor, int focusX, int focusY) {
        // Limits are relative to the fitted zoom: initialZoom 0.5, minZoom 1 and maxZoom 5 keep
        // pageZoom within 0.5..2.5.
        float zoom = MathUtils.clampFloat(pageZoom * scaleFactor, minZoom * initialZoom, maxZoom * initialZoom);
        float ratio = zoom / pageZoom;
        // A zoom the clamp left unchanged needs no relayout.
        if (ratio == 1f) {
            return true;
        }
        pageZoom = zoom;
        // the point under the focus stays under it
        pageScrollX = (int) (focusX - (focusX - pageScrollX) * ratio);
        pageScrollY = (int) (focusY - (focusY - pageScrollY) * ratio);
        // Clamped after moving the page, so it keeps covering the view, or stays centred when
        // smaller.
        clampPageScroll();
        relayout();
        return true;
    }

    private void clampPageScroll() {
        pageScrollX = MathUtils.clampInt(pageScrollX, getMinOffsetX(), getMaxOffsetX());
        pageScrollY = MathUtils.clampInt(pageScrollY, getMinOffsetY(), getMaxOffsetY());
    }

    private void relayout() {
        // Every attached child is measured and placed again, since a zoom of the current page
        // changes its size and position.
        for (int i = 0; i < container.getChildCount(); i++) {
            PageLayout pageLayout = container.getPageLayoutAt(i);
            measurePage(pageLayout);
            layoutPage(pageLayout);
        }
        ViewUtils.postInvalidateCompat(container);
    }

    @Override
    public boolean onDoubleTap(int x, int y) {
        if (!super.onDoubleTap(x, y)) {
            // With initialZoom 1 and maxZoom 2, an unzoomed page goes to min(2.5, 2) = 2, and a
            // zoomed page returns to 1.
            float target = pageZoom > initialZoom + 0.01f ? initialZoom : Math.min(DOUBLE_TAP_ZOOM * initialZoom, maxZoom * initialZoom);
            zoomAnimator.animatePointZoom(x, y, pageZoom, target);
        }
        return true;
    }

    @Override
    public void centerVertically() {
        // The pan limits already centre a page smaller than the view, so clamping and relayout are
        // enough.
        clampPageScroll();
        relayout();
    }

    @Override
    public boolean stopScroll() {
        pageScroller.forceFinished(true);
        flingLocked = false;
        return true;
    }

    @Override
    public void resetAnimationState(boolean force) {
        if (force) {
            // Without force the flag stays, so a zoom still in progress keeps isAnimating true.
            animating = false;
        }
    }

    @Override
    public boolean isAnimating() {
        return animating || !containerScroller.isFinished() || !pageScroller.isFinished();
    }

    @Override
    public boolean computeScroll() {
        boolean moved = false;
        if (containerScroller.computeScrollOffset()) {
            // The scroller yields absolute positions, so the container is set to them, not moved
            // by a delta.
            container.scrollTo(containerScroller.getCurrX(), containerScroller.getCurrY());
            moved = true;
            // When the slot scroll lands, the page under scroll X becomes current, reset to fitted
            // zoom and centred, and the view is told of the change.
            if (containerScroller.isFinished()) {
                int page = getPageAt(container.getScrollX(), 0);
                if (page != currentPage) {
                    preparePage(page);
                    currentPage = page;
                    container.onPageChanged(page);
                }
                relayout();
            }
        }
        if (pageScroller.computeScrollOffset()) {
            pageScrollX = pageScroller.getCurrX();
            pageScrollY = pageScroller.getCurrY();
            // Clamped only once the pan finishes, so the frames before it follow the scroller
            // exactly.
            if (pageScroller.isFinished()) {
                clampPageScroll();
            }
            relayout();
            moved = true;
        }
        return moved;
    }

    @Override
    public void scrollToPage(int page, boolean animated) {
        // Out-of-range pages go to the first or last page.
        page = MathUtils.clampInt(page, 0, document.getPageCount() - 1);
        containerScroller.forceFinished(true);
        // dy is -scrollY, bringing vertical scroll back to 0 while X moves to the slot offset.
        containerScroller.startScroll(container.getScrollX(), container.getScrollY(), getPageOffset(page) - container.getScrollX(),
                -container.getScrollY(), animated ? 250 : 0);
        // Without animation the scroller is stopped and the view jumps, so computeScroll sees no
        // running scroll and the page switch has to happen here.
        if (!animated) {
            containerScroller.abortAnimation();
            container.scrollTo(getPageOffset(page), 0);
            if (page != currentPage) {
                preparePage(page);
                currentPage = page;
                container.onPageChanged(page);
            }
            relayout();
        }
        ViewUtils.postInvalidateCompat(container);
    }

    @Override
    public void goToPage(int page) {
        // Moves to a neighbouring page are animated; jumps of more than one page are immediate.
        scrollToPage(page, Math.abs(page - currentPage) <= 1);
    }

    @Override
    public void finishZoom() {
        // A zoom within 0.05 of the fitted zoom snaps back to exactly fitted and centred.
        if (Math.abs(pageZoom - initialZoom) < 0.05f) {
            preparePage(currentPage);
        }
        clampPageScroll();
        relayout();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Pages are refreshed once the zoom settles, not on each onScale frame.
            container.getPageLayoutAt(i).refresh(true);
        }
        animating = false;
    }

    @Override
    public boolean handleTap(int x, int y) {
        // Zooming to a tapped block works only from the unzoomed state; false lets onDoubleTap
        // fall back to its toggle zoom.
        if (pageZoom > initialZoom + 0.01f) {
            return false;
        }
        PageLayout pageLayout = container.getPageLayout(currentPage);
        if (pageLayout == null) {
            return false;
        }
        // The tap goes into page coordinates by removing the page's pan offset.
        RectF rect = pageLayout.getTappedRect(x - pageScrollX, y - pageScrollY);
        if (rect == null) {
            return false;
        }
        zoomToTappedRect(rect, currentPage);
        return true;
    }

    @Override
    public void smoothScrollTo(int x, int y, int duration) {
        pageScroller.forceFinished(true);
        // Pans so the point x, y ends at the view centre: viewport 1080 and x 700 give dx = 540 -
        // 700 = -160.
        pageScroller.startScroll(pageScrollX, pageScrollY, viewportWidth / 2 - x, viewportHeight / 2 - y, duration);
        ViewUtils.postInvalidateCompat(container);
    }

    @Override
    public void zoomBy(int x, int y, int page, float scale, long duration) {
        zoomTo(x, y, page, pageZoom * scale, duration);
    }

    @Override
    protected void zoomToDelayed(final int x, final int y, final int page, final float zoom, long duration, long delay) {
        // Switches to the page without animation first, so the zoom applies to that page.
        if (page != currentPage) {
            scrollToPage(page, false);
        }
        animating = true;
        // x and y are page-relative; adding the pan gives the view point the zoom keeps in place.
        zoomAnimator.animatePointZoom(x + pageScrollX, y + pageScrollY, pageZoom, zoom);
    }

    @Override
    public void zoomToDocumentRect(@NonNull RectF rect, int page, long duration) {
        if (page != currentPage) {
            scrollToPage(page, false);
        }
        RectF viewRect = new RectF();
        // The document rect is mapped through the page's matrix into page-relative view
        // coordinates.
        MatrixUtils.copyAndMapRect(rect, viewRect, getPageMatrix(page, null));
        zoomToViewRect(viewRect, page, duration);
    }

    @Override
    protected void zoomToViewRect(@NonNull RectF rect, int page, long duration) {
        // A rect with no width or height would make the zoom ratio divide by zero.
        if (rect.width() == 0 || rect.height() == 0) {
            return;
        }
        rect.offset(pageScrollX, pageScrollY);
        animating = true;
        // The whole viewport is the screen rect to fill, and the duration is at least 1 ms.
        zoomAnimator.animateRectZoom(new RectF(0, 0, viewportWidth, viewportHeight), rect, pageZoom, Math.max(duration, 1));
    }

    @Override
    protected void zoomToTappedRect(@NonNull RectF rect, int page) {
        // Zooms so the rect's width fills the viewport: pageZoom 1, viewport 1080 and a 360 px
        // rect give 3, capped at maxZoom * initialZoom.
        float zoom = Math.min(pageZoom * viewportWidth / rect.width(), maxZoom * initialZoom);
        // The rect's centre in view coordinates, kept within the viewport, is the fixed point of
        // the zoom.
        int x = RangeUtils.getCenterInRange((int) rect.left + pageScrollX, (int) rect.right + pageScrollX, 0, viewportWidth);
        int y = RangeUtils.getCenterInRange((int) rect.top + pageScrollY, (int) rect.bottom + pageScrollY, 0, viewportHeight);
        animating = true;
        zoomAnimator.animatePointZoom(x, y, pageZoom, zoom);
    }
}
