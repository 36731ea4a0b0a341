package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Holds the viewport size, zoom limits and page spacing shared by all layouts. Subclasses supply
 * positions, scrolling and gestures.
 */
public abstract class BasePageLayout {
    /**
     * The container view.
     */
    protected final @NonNull ScrollableView container;

    /**
     * The document.
     */
    protected final @NonNull PSPDFDocument document;

    /**
     * The view port width.
     */
    protected final int viewportWidth;

    /**
     * The view port height.
     */
    protected final int viewportHeight;

    /**
     * Initial zoom.
     */
    protected final float initialZoom;

    /**
     * Minimum zoom.
     */
    protected final float minZoom;

    /**
     * Maximum zoom.
     */
    protected final float maxZoom;

    /**
     * The margin between pages.
     */
    protected final int pageSpacing;

    public BasePageLayout(final @NonNull ScrollableView container, final int width, final int height, final float focusedZoom, final float minZoom, final float maxZoom, final int margin) {
        // The assert runs only when assertions are enabled.
        assert container.getDocument() != null;

        this.container = container;
        this.document = container.getDocument();
        this.viewportWidth = width;
        this.viewportHeight = height;
        this.initialZoom = focusedZoom;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.pageSpacing = margin;
    }

    /**
     * Zoom.
     */
    public final float getZoom() {
        return this.initialZoom;
    }

    /**
     * Minimum zoom.
     */
    public final float getMinZoom() {
        return minZoom;
    }

    /**
     * Maximum zoom.
     */
    public final float getMaxZoom() {
        return maxZoom;
    }

    /**
     * The current page number (base 0). If the current page cannot be determined, return -1.
     */
    @IntRange(from = -1)
    public abstract int getCurrentPage();

    /**
     * Set the current page.
     */
    public abstract void setCurrentPage(int page);

    /**
     * The scaled page extent used as scale and vertical translation of the page matrix.
     */
    public abstract int getPageTop(int page);

    /**
     * The page size.
     */
    public abstract Size getPageSize(int page);

    /**
     * Transforms page coordinates to view coordinates.
     * This matrix is dependent on the current view size so must be regenerated if size changes.
     *
     * @param pageIndex The PDF page number to create a matrix for.
     * @param matrix    An optional matrix that will be reset and filled with the transformation.
     * @return A valid {@link android.graphics.Matrix} ready for {@link android.graphics.Canvas#concat(android.graphics.Matrix)} or view.setMatrix(matrix)
     */
    public final Matrix getPageMatrix(final @IntRange(from = 0) int pageIndex, final @Nullable Matrix matrix) {
        Matrix pageCoordinates = matrix;
        // A caller-supplied matrix is reset and reused, avoiding an allocation; otherwise a new
        // one is made.
        if (pageCoordinates != null) {
            pageCoordinates.reset();
        } else {
            pageCoordinates = new Matrix();
        }

        final int top = getPageTop(pageIndex);
        // Maps PDF points to view pixels with Y flipped: view y = top - scale * pdfY. Example:
        // page height 792 and getPageTop 1584 give scale 2, so pdf y 792 maps to 0 and pdf y 0
        // maps to 1584. Both getPageTop calls must return the same value.
        final float scale = getPageTop(pageIndex) / document.getPageSize(pageIndex).height;
        pageCoordinates.setScale(scale, -scale);
        pageCoordinates.postTranslate(0.0f, top);

        return pageCoordinates;
    }

    /**
     * The X position of each page.
     */
    public abstract int getPageX(int page);

    /**
     * The Y position of each page.
     */
    public abstract int getPageY(int page);

    /**
     * The maximum horizontal scroll offset.
     */
    public abstract int getMaxScrollX();

    /**
     * The maximum vertical scroll offset.
     */
    public abstract int getMaxScrollY();

    /**
     * Center the view vertically.
     */
    public abstract void centerVertically();

    /**
     * Get the scaling factor for the given page.
     */
    public abstract float getPageScale(int page);

    /**
     * Called when scrolling starts.
     */
    public abstract boolean onScrollStart();

    /**
     * Scroll layout vertically and horizontally.
     *
     * @param dx X distance to scroll by in pixels.
     * @param dy Y distance to scroll by in pixels.
     */
    public abstract boolean onScroll(int dx, int dy);

    /**
     * Scroll the view port to the given document rect.
     *
     * @param docRect The document rect.
     * @param page    The target page.
     */
    protected abstract void scrollToRect(@NonNull final RectF docRect, int page);

    /**
     * Whether the page layout is ready.
     */
    public abstract boolean isPageLayoutReady();

    /**
     * Update the position of the page.
     */
    public abstract void positionPage(@NonNull final PageLayout page);

    /**
     * Update the size of the page.
     */
    public abstract void layoutPage(@NonNull final PageLayout page);

    /**
     * Set whether the layout is locked.
     */
    public abstract void setLocked(final boolean locked);

    /**
     * Get the page at (coordinate + scroll offset).
     */
    public abstract int getPageAt(final int x, final int y);

    /**
     * The user double tapped on the document point (x, y).
     *
     * @param x Coordinate X.
     * @param y Coordinate Y.
     */
    public abstract boolean onDoubleTap(final int x, final int y);

    /**
     * Scroll layout.
     *
     * @param vx X velocity.
     * @param vy Y velocity.
     */
    public abstract boolean onFling(final int vx, final int vy);

    /**
     * The user touched down on the container surface.
     *
     * @param x Touch point X.
     * @param y Touch point Y.
     */
    public abstract boolean onDown(final int x, final int y);

    /**
     * Scroll the view port to the specified page.
     */
    public abstract void scrollToPage(final int page, boolean animated);

    /**
     * Scale the layout around the given focus point.
     */
    public abstract boolean onScale(final float zoomIncrease, final int newX, final int newY);

    /**
     * The layout might occasionally require to animate
     * to a new position or smoothly scroll.
     *
     * @return True if animation needs to keep for one more frame.
     */
    public abstract boolean isAnimating();

    /**
     * Force to recalculate the layout for the container.
     */
    public abstract void recalculateLayout();

    /**
     * Zoom to a document rect.
     *
     * @param docRect  The document rect that was selected.
     * @param page     The page in which selection happens.
     * @param duration The zoom duration.
     */
    public abstract void zoomToRectWithDuration(@NonNull RectF docRect, int page, long duration);

    /**
     * Zoom to a document rect.
     * There is an 10% padding around the focused rect.
     *
     * @param docRect     The focused rect.
     * @param page        The target page.
     * @param duration    The duration of the zoom.
     * @param bypassCache Zoom even if the rect is already visible on the current page.
     */
    public final void zoomToRect(@NonNull final RectF docRect, final int page, final long duration, final boolean bypassCache) {
        // The copy leaves the caller's docRect untouched while it is mapped into view coordinates.
        final RectF pageRect = new RectF(docRect);
        final Matrix pageMatrix = getPageMatrix(page, null);
        MatrixUtils.mapRect(pageRect, pageMatrix);

        final RectF visibleRect = getVisibleRect();

        // Nothing happens when the target is on the current page and already fully visible, unless
        // bypassCache is set.
        if (bypassCache || page != getCurrentPage() || !getVisibleRect().contains(pageRect)) {
            // Available width and height.
            final float canvasWidth = visibleRect.width();
            final float canvasHeight = visibleRect.height();

            // Target width and height.
            final float destinationWidth = pageRect.width();
            final float destinationHeight = pageRect.height();

            // Calculate the zoom scale and a 10% padding.
            final float widthRatio = canvasWidth / destinationWidth * 0.9f;
            final float heightRatio = canvasHeight / destinationHeight * 0.9f;

            final float pageScale = getPageScale(page);
            // The result never exceeds pageScale, and is then clamped to [minZoom, maxZoom].
            final float zoomScale = Math.min(pageScale, Math.min(pageScale * widthRatio, pageScale * heightRatio));
            final float zoom = MathUtils.clampFloat(zoomScale, minZoom, maxZoom);

            // Centres on docRect in document coordinates, not the mapped rect. The last argument
            // is the animation duration: 100 here, 500 in zoomAroundPoint.
            zoomToAnimated((int)docRect.centerX(), (int)docRect.centerY(), page, zoom, duration, 100);
        }
    }

    /**
     * Zoom on a document coordinate at a specified duration.
     *
     * @param x        The center X document coordinate to be zoomed.
     * @param y        The center Y document coordinate to be zoomed.
     * @param page     The target page.
     * @param zoom     The zoom value.
     * @param duration The duration of the zoom.
     */
    public final void zoomAroundPoint(final int x, final int y, final int page, final float zoom, final long duration) {
        zoomToAnimated(x, y, page, zoom, duration, 500);
    }

    /**
     * Zoom to a document point with the given durations.
     */
    protected abstract void zoomToAnimated(int x, int y, int page, float zoom, long duration, long animationDuration);

    /**
     * Animate the scrolling to the view port area.
     *
     * @param docRect    The doc rect.
     * @param page       The target page.
     * @param maxPadding The duration of the scroll.
     */
    protected abstract void scrollToRectAnimated(@NonNull final RectF docRect, final int page, final long maxPadding);

    /**
     * Animate the zoom onto the document point.
     *
     * @param x        The X document coordinate.
     * @param y        The Y document coordinate.
     * @param page     The target page number.
     * @param zoom     The zoom value.
     * @param duration The duration of the zoom.
     */
    public abstract void zoomTo(int x, int y, int page, float zoom, final long duration);


    // Returns a rect with the current absolute location & zoom.
    private RectF getVisibleRect() {
        final RectF visibleRect = new RectF();


        final int currentPage = getCurrentPage();
        // The rect is expressed relative to the current page: container scroll minus the page
        // position, sized to the container.
        visibleRect.left = container.getScrollX() - getPageX(currentPage);
        visibleRect.top = container.getScrollY() - getPageY(currentPage);
        visibleRect.right = visibleRect.left + container.getWidth();
        visibleRect.bottom = visibleRect.top + container.getHeight();

        return visibleRect;
    }

    /**
     * Move the canvas by the specified amount.
     *
     * @param x X.
     * @param y Y.
     * @param duration The duration in milliseconds.
     */
    public abstract void scrollTo(int x, int y, final int duration);
}
