package com.pspdfkit.framework;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * Represents the layout where pages are listed horizontally.
 */
public final class ContinuousHorizontalLayout extends PageLayoutController {

    /**
     * The absolute page offset.
     */
    private final int[] pageOffsets;

    /**
     * Initialize the layout controller with the given document and dimensions.
     *
     * @param container       The layout container.
     * @param width           The view port width.
     * @param height          The view port height.
     * @param minimumZoom     Minimum zoom.
     * @param maximumZoom     Maximum zoom.
     * @param margin          The margin between pages.
     */
    public ContinuousHorizontalLayout(final ScrollableView container, final int width, final int height,
                                      final float minimumZoom, final float maximumZoom, final int margin) {
        // Requires a document with at least one page: the offset table below writes index 0
        // unconditionally, so an empty document throws here.
        super(container, width, height, minimumZoom, maximumZoom, margin);

        // Find the block size.
        for (final Size size : super.pageSizes) {
            if (size.height > super.fixedOffsetY) {
                super.fixedOffsetY = size.height * 1.0f;
            }
        }
        super.fixedOffsetX *= 1.0f;

        // Start at the vertical center postion.
        super.scrollY = (height - (int)super.fixedOffsetY) / 2;

        // Calculate page offsets.
        final int count = super.document.getPageCount();
        this.pageOffsets = new int[count];
        this.pageOffsets[0] = 0;
        for (int i = 1; i < count; i++) {
            // Offsets are unscaled and accumulate page widths plus one margin. Example: widths 600
            // and 620 with margin 20 give 0, 620, 1260.
            this.pageOffsets[i] = (int)(this.pageOffsets[i - 1] + super.pageSizes.get(i - 1).width + margin);
        }

        super.offsetY = super.fixedOffsetY;
        // The strip width is the last offset plus the last page width, so it holds margins between
        // pages but none after the last. Example: 1260 + 600 = 1860.
        super.offsetX = super.fixedOffsetX = (this.pageOffsets[this.pageOffsets.length - 1] + super.pageSizes.get(this.pageOffsets.length - 1).width) * 1.0f;
    }

    @Override
    public void scrollToPage(final int page, final boolean animated) {
        // Center the page horizontally in the view port.
        final int offset = getPageX(page) + (getPageWidth(page) - super.container.getWidth()) / 2;

        super.scroller.forceFinished(true);
        // getPageX already includes scrollX, so scrolling by -offset puts the page centre at the
        // viewport centre. A duration of 0 jumps without animation.
        super.scroller.startScroll(super.scrollX, super.scrollY, -offset, 0, animated ? 200 : 0);
        ViewUtils.postInvalidateCompat(super.container);
    }

    /*
    The X position of each page.
     */
    @Override
    public int getPageX(final int page) {
        // Convert from unscaled to scaled dimensions.
        final int offset = (int)((pageOffsets[page] - pageSpacing * page) * super.zoom + pageSpacing * page);

        // Only the page content scales with zoom; the spacing stays fixed. Example: offset 620 for
        // page 1, spacing 20, zoom 2 gives 600 * 2 + 20 = 1220.
        return offset + super.scrollX;
    }

    /*
    The Y position of each page.
     */
    @Override
    public int getPageY(final int page) {
        // The page is centred inside the block of height fixedOffsetY. The value is clamped at 0,
        // so a page taller than the block sits at the block top.
        return (int)Math.max((super.fixedOffsetY - super.pageSizes.get(page).height * super.zoom) / 2.0f, 0) + super.scrollY;
    }

    @Override
    public int getMinScrollX() {
        // When the content is wider than the viewport, the range is [viewport - width, 0].
        // Otherwise min and max are equal and pin the strip centred. Example: viewport 1080 with
        // width 800 pins scrollX at 140.
        return (int)(super.fixedOffsetX > super.viewportWidth ? super.viewportWidth - super.fixedOffsetX : (super.viewportWidth - super.fixedOffsetX) / 2);
    }

    @Override
    public int getMaxScrollX() {
        return (int)(super.fixedOffsetX > super.viewportWidth ? 0 : (super.viewportWidth - super.fixedOffsetX) / 2);
    }

    @Override
    public int getMinScrollY() {
        // When the block fits vertically, the range is [0, viewport - height]; otherwise it is
        // [viewport - height, 0].
        return Math.min(0, super.viewportHeight - (int)super.fixedOffsetY);
    }

    @Override
    public int getMaxScrollY() {
        return Math.max(0, super.viewportHeight - (int)super.fixedOffsetY);
    }

    @Override
    public boolean onDown(final int x, final int y) {
        // While flinging is true, onFling ignores the gesture and returns false.
        super.flinging = false;
        super.animating = true;

        super.targetX = x;
        super.targetY = y;

        // getPageAt adds half the viewport width, so subtracting it here makes the lookup use the
        // touch x itself. onScale keeps this page's spacing anchored.
        super.pendingPage = getPageAt(-super.viewportWidth / 2 + x, 0);

        return true;
    }

    @Override
    public int getPageAt(final int x, final int y) {
        if (getPageX(0) < 0) {
            // It's possible the layout is fully displayed on the screen
            // in which case we don't need to calculate anything.
            if (getPageX(pageOffsets.length - 1) + getPageWidth(pageOffsets.length - 1) <= viewportWidth) {
                return pageOffsets.length - 1;
            }

            // Use the screen center, not the last touch event.
            final int offset = viewportWidth / 2 + x;

            // The offset is smaller than the first page offset so the page should be the first one.
            if (offset < getPageX(0)) {
                return 0;
            }

            // Otherwise, perform a linear search of page for the current offset.
            for (int i = 0, l = pageOffsets.length; i < l - 1; i++) {
                // Pages are matched by their left edges, so a point in the margin after page i
                // counts as page i.
                if (getPageX(i) <= offset && offset < getPageX(i + 1)) {
                    return i;
                }
            }
            return pageOffsets.length - 1;
        }

        return 0;
    }

    @Override
    public boolean onScroll(final int dx, final int dy) {
        super.scroller.forceFinished(true);

        int y2 = dy;
        // A diagonal drag loses its vertical part only when the block fits vertically. A purely
        // vertical drag still moves.
        if (dx != 0 && dy != 0 && viewportHeight >= fixedOffsetY) {
            // If you scroll with both X and Y and the content is not bigger vertically.
            // Allow only horizontal scrolling.
            y2 = 0;
        }

        // Simply scroll to the right coordinate.
        super.scroller.startScroll(super.scrollX, super.scrollY, -dx, -y2, 0);
        ViewUtils.postInvalidateCompat(super.container);

        return true;
    }

    @Override
    public boolean onFling(final int vx, final int vy) {
        if (!super.flinging) {
            super.scroller.forceFinished(true);

            if (super.viewportHeight > super.fixedOffsetY) {
                int y2 = vy;
                if (vx != 0 && vy != 0) {
                    // If you scroll with both X and Y, allow only horizontal scrolling.
                    y2 = 0;
                }

                // Setting the Y min and max to scrollY stops vertical fling movement. Velocities
                // are halved, and horizontal overscroll may go 200 px past the range.
                super.scroller.fling(super.scrollX, super.scrollY, -vx / 2, -y2 / 2, getMinScrollX() - 200, getMaxScrollX() + 200, super.scrollY, super.scrollY);
            } else {
                super.scroller.fling(super.scrollX, super.scrollY, -vx / 2, -vy / 2, getMinScrollX() - 200, getMaxScrollX() + 200, getMinScrollY() - 200, getMaxScrollY() + 200);
            }

            ViewUtils.postInvalidateCompat(super.container);


            return true;
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(final int x, final int y) {
        if (!super.onDoubleTap(x, y)) {
            if (super.zoom != super.initialZoom) {
                // Zoom back to the initial zoom.
                final int scaledHeight = (int)(super.fixedOffsetY / super.zoom);
                final int targetY = RangeUtils.map((super.viewportHeight - scaledHeight) / 2, (super.viewportHeight - scaledHeight) / 2 + scaledHeight,
                        super.scrollY, super.scrollY + (int)super.fixedOffsetY);
                super.zoomAnimator.animatePointZoom(x, targetY, super.zoom, super.initialZoom);
            } else {
                // Zoom in around the tapped point, keeping it inside the content.
                final float targetZoom = 2.5f * super.zoom;
                // Scaling by targetZoom about y moves the block top from scrollY to y - (y -
                // scrollY) * targetZoom. That stays at or above 0 only when y >= minY. Example:
                // scrollY 100 and targetZoom 2.5 give minY 166.
                final int minY = (int)(super.scrollY * (targetZoom / (targetZoom - 1.0f)));
                final int maxY = super.viewportHeight - minY;
                // When the allowed band is empty, the zoom falls back to the viewport centre.
                final int focusY = minY >= maxY ? super.viewportHeight / 2 : MathUtils.clampInt(y, minY, maxY);
                super.zoomAnimator.animatePointZoom(x, focusY, super.zoom, targetZoom);
            }
        }

        return true;
    }

    @Override
    public boolean onScale(final float scaleFactor, final int focusX, final int focusY) {
        this.animating = true;

        // Update the zoom with a clamped value.
        final float newZoom = MathUtils.clampFloat(super.zoom * scaleFactor, super.minZoom, super.maxZoom);
        if (newZoom != super.zoom) {
            // Calculate the ratio.
            final float ratio = newZoom / super.zoom;
            super.zoom = newZoom;

            // Only page widths scale; the spacing between pages does not. Example: 3 pages,
            // spacing 20, width 1860, ratio 2 gives 40 + 1820 * 2 = 3680.
            super.fixedOffsetX = (super.container.getPageCount() - 1) * super.pageSpacing + (super.fixedOffsetX - (super.container.getPageCount() - 1) * super.pageSpacing) * ratio;
            super.fixedOffsetY *= ratio;

            // Temporary sizes.
            final int scrollX = super.targetX - super.scrollX;
            final int scrollY = super.targetY - super.scrollY;

            // Get the current page and scroll to it.
            final int page = super.pendingPage;
            final int offset = page * super.pageSpacing;

            // Scroll to the target offsets local to the page without offset.
            super.scroller.forceFinished(true);
            // This keeps the point under targetX fixed, except that the spacing before pendingPage
            // is not scaled. Example: targetX 500 relative to scroll, page 1, spacing 20, ratio 2
            // gives 20 + 480 * 2 = 980, so the scroll moves by -480.
            super.scroller.startScroll(super.scrollX, super.scrollY, scrollX - (int)(offset + (scrollX - offset) * ratio), scrollY - (int)(scrollY * ratio), 0);

            // Layout all the pages again.
            final int pageCount = super.container.getChildCount();
            // Every child is repositioned and resized, because zoom and block sizes changed. The
            // child is then unlocked and redrawn.
            for (int i = 0; i < pageCount; i++) {
                final PageLayout pageLayout = super.container.getPageLayout(i);
                positionPage(pageLayout);
                layoutPage(pageLayout);

                pageLayout.setLocked(false);
                ViewUtils.postInvalidateCompat(pageLayout);
            }
        }

        return true;
    }

    @Override
    public void centerVertically() {
        // Only a block that fits vertically is recentred, animated over 200 ms.
        if (super.fixedOffsetY <= super.viewportHeight) {
            final int scrollTo = (super.viewportHeight - (int)super.fixedOffsetY) / 2;

            if (scrollTo != super.scrollY) {
                super.scroller.forceFinished(true);
                super.scroller.startScroll(super.scrollX, super.scrollY, 0, scrollTo - super.scrollY, 200);

                ViewUtils.postInvalidateCompat(super.container);
            }
        }
    }

}
