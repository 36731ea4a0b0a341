package com.pspdfkit.framework;

/**
 * Paged horizontal layout.
 */
public final class PagedHorizontalLayout extends PagedLayout {

    /**
     * At the beginning.
      */
    private boolean atStart;

    /**
     * At the end.
     */
    private boolean atEnd = false;

    /**
     * The page offsets.
     */
    private final int[] pageOffsets;

    /**
     * Layout constructor.
     *
     * @param container   The layout container.
     * @param w           The view port width.
     * @param h           The view port height.
     * @param minZoom     Minimum zoom.
     * @param maxZoom     Maximum zoom.
     * @param margin      The padding between pages.
     */
    public PagedHorizontalLayout(final ScrollableView container, final int w, final int h, final float minZoom, final float maxZoom, final int margin) {
        super(container, w, h, minZoom, maxZoom, margin);

        // Calculate page offsets.
        final int count = document.getPageCount();
        // Requires at least one page; index 0 is always written.
        pageOffsets = new int[count];
        pageOffsets[0] = 0;
        for (int i = 1; i < count; i++) {
            // Each page takes a full viewport-width slot plus the margin, whatever its own width.
            // Example: w 1080 with margin 20 gives 0, 1100, 2200.
            pageOffsets[i] = pageOffsets[i - 1] + w + margin;
        }

        // Set initial values.
        preparePage(currentPage);
    }

    /**
     * The X position of each page.
     */
    @Override
    public int getPageX(final int pageNumber) {
        // Uses the width at initialZoom, not the current pageZoom.
        final int pageWidth = (int)(this.pageSizes.get(pageNumber).width * this.initialZoom);

        // Calculate the offset according to the zoom level.
        int offset;
        if (pageNumber < this.currentPage && this.currentPage != -1) {
            // Pages before the current one are centred when narrower than the viewport. Otherwise
            // they are right-aligned in their slot, showing their end.
            offset = this.viewportWidth > pageWidth ? (this.viewportWidth - pageWidth) / 2 : this.viewportWidth - pageWidth;
        } else if (pageNumber == this.currentPage) {
            offset = this.pageScrollX;
        } else {
            // Pages after the current one are centred, or left-aligned when wider than the
            // viewport.
            offset = Math.max((this.viewportWidth - pageWidth) / 2, 0);
        }

        return pageOffsets[pageNumber] + offset;
    }

    @Override
    public int getPageOffset(final int pageNumber) {
        return pageOffsets[pageNumber];
    }

    @Override
    public int getPageMinScroll(final int pageNumber) {
        return 0;
    }

    @Override
    public int getMaxScrollX() {
        final int page = document.getPageCount() - 1;
        return pageOffsets[page];
    }

    @Override
    public int getMaxScrollY() {
        return 0;
    }

    /**
     * Get the page at coordinates X and Y.
     */
    @Override
    public int getPageAt(final int x, final int y) {
        // The slot is chosen by the viewport centre. A centre offset that falls in no slot returns
        // the last page.
        final int offset = x + viewportWidth / 2;
        int index = currentPage;

        // Loop over final offsets to find the page on scrollX.
        for (int i = 0, l = pageOffsets.length; i < l; i++) {
            if (i == l - 1) {
                index = i;
            } else if (pageOffsets[i] <= offset && offset < pageOffsets[i + 1]) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Override
    public boolean onScrollStart() {
        super.onScrollStart();

        pageScroller.forceFinished(true);

        // The page-edge state is captured once per gesture, so the swipe-or-pan choice in onScroll
        // and onFling does not change mid-drag.
        atStart = this.pageScrollX >= 0;
        atEnd = (int)(this.pageSizes.get(currentPage).width * this.pageZoom) + this.pageScrollX <= this.viewportWidth;

        return true;
    }

    @Override
    public boolean onScroll(final int dx, final int dy) {
        /*
        If at the beginning or at the end of the page, or the page is not zoomed, allow swiping to the adjacent page.
         */
        if (((this.atStart && dx < 0) || (this.atEnd && dx > 0) || !this.pageZoomed) && canSwipePages(false)) {
            // Moves the whole container, which carries all pages. Note that dx is not negated
            // here, unlike the pageScroller calls.
            this.containerScroller.startScroll(this.container.getScrollX(), this.container.getScrollY(), dx, dy, 0);
        } else {

            // Don't allow Y scrolling if the page height is less than container height.
            final int pageHeight = (int)(this.pageSizes.get(currentPage).height * this.pageZoom);
            final int pageWidth = (int)(this.pageSizes.get(currentPage).width * this.pageZoom);

            // Each axis is locked when the zoomed page is smaller than the viewport in that
            // dimension.
            final int y2 = pageHeight < this.viewportHeight ? 0 : dy;
            final int x = pageWidth < this.viewportWidth ? 0 : dx;

            this.pageScroller.startScroll(this.pageScrollX, this.pageScrollY, -x, -y2, 0);
        }

        ViewUtils.postInvalidateCompat(this.container);
        return true;
    }

    @Override
    public boolean onFling(final int vx, final int vy) {
        if (!this.flingLocked) {
            /*
            If at the beginning or at the end of the page, or the page is not zoomed, allow swiping to the adjacent page.
             */
            if (((this.atStart && vx < 0) || (this.atEnd && vx > 0) || !this.pageZoomed) && canSwipePages(false)) {
                final int page = document.getPageCount();
                // The target is one page in the fling direction from the page at gesture start,
                // clamped to the document. A vx of 0 keeps that same page.
                final int scrollingTo = MathUtils.clampInt(getPageAt(startScrollX, this.startScrollY) + (int)Math.signum(vx), 0, page - 1);
                final int offset = pageOffsets[scrollingTo] - container.getScrollX();

                this.containerScroller.startScroll(this.container.getScrollX(), this.container.getScrollY(), offset, 0, 200);
            } else {
                pageScroller.forceFinished(true);

                // Don't allow Y scrolling if the page height is less than container height.
                final int pageHeight = (int)(this.pageSizes.get(currentPage).height * this.pageZoom);
                final int pageWidth = (int)(this.pageSizes.get(currentPage).width * this.pageZoom);

                final int y2 = pageHeight < this.viewportHeight ? 0 : vy;
                final int x2 = pageWidth < this.viewportWidth ? 0 : vx;

                // Overscroll may go 200 px past the page bounds on each side.
                pageScroller.fling(pageScrollX, pageScrollY, -x2, -y2, getMinOffsetX() - 200, getMaxOffsetX() + 200, getMinOffsetY() - 200, getMaxOffsetY() + 200);
            }
            ViewUtils.postInvalidateCompat(this.container);

            return true;
        }

        return false;
    }

}
