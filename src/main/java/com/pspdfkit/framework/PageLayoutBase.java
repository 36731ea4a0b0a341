package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of a page layout strategy shared by the paged and the continuous layouts: the page
 * sizes, the zoom animator, and the calls of {@link BasePageLayout} expressed through the
 * strategy's own measuring, scrolling and zooming.
 */
public abstract class PageLayoutBase extends BasePageLayout {

    /** The same view as {@link #container}. */
    @NonNull protected final ScrollableView documentView;
    /** The same sizes as {@link #viewportWidth} and {@link #viewportHeight}. */
    protected final int viewWidth;
    protected final int viewHeight;
    /** The same zoom as {@link #initialZoom}: the zoom at which pages fit the view. */
    protected final float baseZoom;
    /** Page sizes in PDF points, fitted so that zoom 1 fills the view. */
    @NonNull protected final List<Size> pageSizes;
    @NonNull protected final RangeUtils zoomAnimator;
    protected boolean locked;

    public PageLayoutBase(@NonNull ScrollableView container, int width, int height, float minZoom, float maxZoom, int margin) {
        super(container, width, height, 1f, minZoom, maxZoom, margin);
        this.documentView = container;
        this.viewWidth = width;
        this.viewHeight = height;
        this.baseZoom = initialZoom;
        this.pageSizes = new ArrayList<>(document.getPageCount());
        for (int i = 0; i < document.getPageCount(); i++) {
            pageSizes.add(container.getFittedPageSize(i));
        }
        this.zoomAnimator = new RangeUtils(container, this);
    }

    public abstract void measurePage(@NonNull PageLayout pageLayout);

    public abstract int getPageHeight(int page);

    public abstract float getZoomScale(int page);

    public abstract boolean stopScroll();

    public abstract void resetAnimationState(boolean force);

    /** Whether a tap at x, y of the view zoomed to something, such as a text block. */
    public abstract boolean handleTap(int x, int y);

    /** Advances scrolling; whether anything moved. */
    public abstract boolean computeScroll();

    public abstract void goToPage(int page);

    public abstract void finishZoom();

    public abstract void smoothScrollTo(int x, int y, int duration);

    public abstract void zoomBy(int x, int y, int page, float scale, long duration);

    protected abstract void zoomToDelayed(int x, int y, int page, float scale, long duration, long delay);

    public abstract void zoomToDocumentRect(@NonNull RectF rect, int page, long duration);

    protected abstract void zoomToViewRect(@NonNull RectF rect, int page, long duration);

    protected abstract void zoomToTappedRect(@NonNull RectF rect, int page);

    public abstract int getMinScrollX();

    public abstract int getMinScrollY();

    public final int getPageOffsetX(int page) {
        return getPageX(page);
    }

    public final int getPageOffsetY(int page) {
        return getPageY(page);
    }

    /** The furthest the content scrolls left (as a negative offset). */
    public final int getScrollLimitX() {
        return getMinScrollX();
    }

    public final int getScrollLimitY() {
        return getMinScrollY();
    }

    @Override
    public final int getPageTop(int page) {
        return getPageHeight(page);
    }

    @Override
    public final float getPageScale(int page) {
        return getZoomScale(page);
    }

    @Override
    public boolean onScrollStart() {
        return stopScroll();
    }

    /** A double tap first zooms to what was tapped; a layout zooms further when that did nothing. */
    @Override
    public boolean onDoubleTap(int x, int y) {
        return handleTap(x, y);
    }

    @Override
    public void setCurrentPage(int page) {
        goToPage(page);
    }

    @Override
    public void positionPage(@NonNull PageLayout page) {
        measurePage(page);
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isPageLayoutReady() {
        return !pageSizes.isEmpty();
    }

    @Override
    public void recalculateLayout() {
        for (int i = 0; i < documentView.getChildCount(); i++) {
            PageLayout pageLayout = documentView.getPageLayoutAt(i);
            measurePage(pageLayout);
            layoutPage(pageLayout);
        }
    }

    @Override
    protected void scrollToRect(@NonNull RectF docRect, int page) {
        zoomToDocumentRect(docRect, page, 0);
    }

    @Override
    protected void scrollToRectAnimated(@NonNull RectF docRect, int page, long maxPadding) {
        zoomToDocumentRect(docRect, page, 200);
    }

    @Override
    public void zoomToRectWithDuration(@NonNull RectF docRect, int page, long duration) {
        zoomToDocumentRect(docRect, page, duration);
    }

    @Override
    protected void zoomToAnimated(int x, int y, int page, float zoom, long duration, long animationDuration) {
        zoomToDelayed(x, y, page, zoom, duration, animationDuration);
    }

    @Override
    public void zoomTo(int x, int y, int page, float zoom, long duration) {
        zoomToDelayed(x, y, page, zoom, duration, 0);
    }

    @Override
    public void scrollTo(int x, int y, int duration) {
        smoothScrollTo(x, y, duration);
    }
}
