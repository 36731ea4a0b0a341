/*
 * Lays out document pages with one zoom factor shared by all of them and drives scrolling and zoom
 * animation for the document view. A page's on-screen size is its stored size times zoom, its
 * position comes from getPageOffsetX/Y, and measurePage and layoutPage apply both to each
 * PageLayout. A Scroller supplies the positions that computeScroll clamps, turns into page changes
 * and uses to re-lay every child. Zoom requests become a rectangle in view space that goes to the
 * RangeUtils zoom scroller, and finishZoom re-measures the pages once a zoom ends. stopScroll sets
 * stopped, finishZoom sets or clears animating, and a forced resetAnimationState clears both.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.Size;

/**
 * <p>
 *   A {@link PageLayout} controller using a single zoom level for all pages.
 * </p>
 */
public abstract class PageLayoutController extends PageLayoutBase {

  /** The absolute scroll position. */
  protected int scrollX;
  protected int scrollY;
  protected boolean flinging;

  protected RangeUtils zoomScroller;
  protected Scroller scroller;

  public PageLayoutController(@NonNull ScrollableView scrollableView, int width,
      int height, float minZoomScale, float maxZoomScale, int margin) {
    super(scrollableView, width, height, minZoomScale, maxZoomScale, margin);

    zoomScroller = new RangeUtils(scrollableView, this);
    // The linear interpolator moves flings and programmatic scrolls at constant speed.
    scroller = new Scroller(scrollableView.getContext(), new LinearInterpolator());

    zoom = 1f;
    // Field initializers have already set currentPage to -1 when this body runs, so every
    // controller starts on page 0.
    if (currentPage == -1) {
      currentPage = 0;
    }
  }

  // Bounds used to clamp the scroll position.
  public abstract int getMaxScrollX();
  public abstract int getMaxScrollY();

  // Scaling state
  protected float zoom = 1f;
  protected int currentPage = -1;
  protected float offsetX;
  protected float offsetY;
  protected float fixedOffsetX;
  protected float fixedOffsetY;
  /**
   * Tap point that finishZoom replays through handleTap when a zoom ends below baseZoom.
   */
  protected int targetX;
  protected int targetY;
  protected int pendingPage = -1;

  protected boolean animating = false;
  /** When a user interrupted a scroll, this will be set to true. */
  protected boolean stopped = false;

  @Override
  public final void measurePage(@NonNull PageLayout pageLayout) {
    int page = pageLayout.getState().pageIndex;

    // Calculate actual width and height
    int width = getPageWidth(page);
    int height = getPageHeight(page);

    // Exact specs force each page to its zoomed size, ignoring any size the layout would request
    // for itself.
    pageLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
  }

  // Layout page state of page
  @Override
  public final void layoutPage(@NonNull PageLayout pageLayout) {
    final int page = pageLayout.getState().pageIndex;

    // Calculate actual offset
    int offsetX = getPageOffsetX(page);
    int offsetY = getPageOffsetY(page);

    int width = getPageWidth(page);
    int height = getPageHeight(page);

    pageLayout.layout(offsetX, offsetY, offsetX + width, offsetY + height);
  }

  public final int getPageWidth(int page) {
    Size pageSize = pageSizes.get(page);
    // The zoomed size is truncated, e.g. a page 601 units wide at zoom 1.5 measures 901 px.
    return (int) (pageSize.width * zoom);
  }

  @Override
  public final int getPageHeight(int page) {
    Size pageSize = pageSizes.get(page);
    return (int) (pageSize.height * zoom);
  }

  @Override
  public final int getCurrentPage() {
    return currentPage;
  }

  @Override
  public final Size getPageSize(int page) {
    return pageSizes.get(page);
  }

  @Override
  public final float getZoomScale(int page) {
    return zoom;
  }

  @Override
  public final boolean stopScroll() {
    flinging = false;
    stopped = true;
    // Setting stopped makes computeScroll clamp the position even while a zoom animates, and it
    // keeps finishZoom from clearing animating.
    scroller.forceFinished(true);

    return true;
  }

  @Override
  public final void resetAnimationState(boolean force) {
    // Non-forced calls leave both flags unchanged.
    if (!force) {
      return;
    }

    animating = false;
    stopped = false;
  }

  @Override
  public boolean handleTap(int x, int y) {
    // getPageAt takes coordinates relative to the view center, while px/py are page-local. For
    // example, a tap at x 300 with scrollX 1000 on a page at offset 900 gives px 400. Tapped rects
    // only trigger a zoom at baseZoom.
    final int ox = x - (viewWidth / 2);
    final int oy = y - (viewHeight / 2);

    PageLayout pageLayout = documentView.getPageLayout(getPageAt(ox, oy));
    if (pageLayout != null) {
      int page = pageLayout.getState().pageIndex;
      if (zoom == baseZoom) {
        int px = documentView.getScrollX() + x - getPageOffsetX(page);
        int py = documentView.getScrollY() + y - getPageOffsetY(page);

        RectF rect = pageLayout.getTappedRect(px, py);
        if (rect != null) {
          zoomToTappedRect(rect, page);
          return true;
        }
      }
    }

    return false;
  }

  @Override
  public final boolean computeScroll() {
    boolean wasScrolled = false;
    documentView.onComputeScroll();

    if (scroller.computeScrollOffset()) {
      wasScrolled = true;

      // The position is clamped to the scroll limits unless a zoom animation is running and has
      // not been stopped at or above baseZoom; zooming in may scroll past the limits.
      if (!animating || (zoom >= baseZoom && stopped)) {
        // Clamp scroll offset.
        scrollX = MathUtils.clampInt(scroller.getCurrX(), getScrollLimitX(), getMaxScrollX());
        scrollY = MathUtils.clampInt(scroller.getCurrY(), getScrollLimitY(), getMaxScrollY());
      } else {
        // Unrestricted scrolling when zooming in.
        scrollX = scroller.getCurrX();
        scrollY = scroller.getCurrY();
      }

      int page = getPageAt(0, 0);

      // Page changes are reported only at or above baseZoom, and currentPage is read again after
      // the callback.
      if (page != currentPage && zoom >= baseZoom) {
        documentView.onPageChanged(page);
        currentPage = getPageAt(0, 0);
      }

      // Page offsets depend on the scroll position, so every attached child is laid out again on
      // each scrolled frame.
      for (int i = 0, len = documentView.getChildCount(); i < len; i++) {
        PageLayout pageLayout = documentView.getPageLayoutAt(i);
        layoutPage(pageLayout);
      }
    }

    return wasScrolled;
  }

  // Scrolls to the page, animated only when it is close to the current page.
  @Override
  public final void goToPage(int page) {
    // Moves of up to two pages animate, e.g. from page 3 to page 5; page 3 to page 6 jumps.
    scrollToPage(page, Math.abs(page - currentPage) <= 2);
  }

  /** Finishes a zoom to {@link #zoom} on the {@link PageLayout}. */
  @Override
  public final void finishZoom() {

    // Fix positions when close enough.
    if (Math.abs(zoom - baseZoom) < 0.1) {
      // Example: with baseZoom 1.0, a zoom of 1.05 snaps to 1.0 and takes the fixed offsets, while
      // 1.2 is kept as is.
      zoom = baseZoom;
      offsetX = fixedOffsetX;
      offsetY = fixedOffsetY;
    }

    // Each child is re-measured and re-laid out at the final zoom, then refreshed and redrawn.
    for (int i = 0, len = documentView.getChildCount(); i < len; i++) {
      PageLayout pageLayout = documentView.getPageLayoutAt(i);
      measurePage(pageLayout);
      layoutPage(pageLayout);
      pageLayout.refresh(true);
      ViewUtils.postInvalidateCompat(pageLayout);
    }

    // When the zoom ends below baseZoom, the stored tap point is replayed after 50 ms and
    // animating stays true; otherwise animating is cleared unless the user stopped the scroll.
    if (zoom < baseZoom) {
      documentView.postDelayed(new Runnable() {
        @Override
        public void run() {
          handleTap(targetX, targetY);
        }
      }, 50);
      animating = true;
    } else {
      if (!stopped) {
        animating = false;
      }
    }
  }

  @Override
  public final void smoothScrollTo(int x, int y, int duration) {
    // startScroll takes a distance, not a target: with a view 1000 wide and x 700 the horizontal
    // distance is 500 - 700 = -200.
    scroller.startScroll(scrollX, scrollY, -x + (viewWidth / 2), -y + (viewHeight / 2), duration);
    ViewCompat.postInvalidateOnAnimation(documentView);
  }

  @Override
  public final void zoomBy(final int x, final int y, final int page, final float scale,
      final long duration) {
    // The scale is relative to the current zoom, e.g. zoom 2 with scale 1.5 targets zoom 3.
    zoomTo(x, y, page, zoom * scale, duration);
  }

  //region Protected methods
  @Override
  protected final void zoomToDelayed(final int x, final int y, final int page, final float scale,
      final long duration, long delay) {

    // For another page the view jumps there without animation, and the caller's delay lets the
    // zoom run after the jump; on the current page the zoom starts at once.
    if (page != currentPage) {
      scrollToPage(page, false);
    } else {
      delay = 0;
    }

    documentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        PointF pos = new PointF(x, y);

        MatrixUtils.mapPoint(pos, getPageMatrix(page, null));

        // The selection is the view size divided by the zoom ratio and centred on the mapped
        // point. For example, a 1000×800 view going from zoom 1 to 2 selects a 500×400 rect.
        float scaleRatio = scale / zoom;
        int w = (int) (viewWidth / scaleRatio);
        int h = (int) (viewHeight / scaleRatio);
        int pw = w / 2;
        int ph = h / 2;

        RectF selection = new RectF(pos.x - pw, pos.y - ph, pos.x + pw, pos.y + ph);
        zoomToViewRect(selection, page, duration);
      }
    }, delay);
  }

  @Override
  public final void zoomToDocumentRect(@NonNull final RectF rect, final int page, final long duration) {

    long delay = 0;
    if (page != currentPage) {
      scrollToPage(page, false);
      // A fixed 500 ms wait lets the page jump settle before the rect is mapped through the page
      // matrix.
      delay = 500;
    }

    documentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // map rect from document space to screen space
        RectF docRect = new RectF();
        MatrixUtils.copyAndMapRect(rect, docRect, getPageMatrix(page, null));
        zoomToViewRect(docRect, page, duration);
      }
    }, delay);
  }

  @Override
  protected final void zoomToViewRect(@NonNull RectF rect, int page, long duration) {
    // A zero-width rect is ignored. Otherwise the given rect is shifted by the page offset in
    // place and is then used as the animation target.
    if (rect.width() != 0) {
      int px = getPageOffsetX(page);
      int py = getPageOffsetY(page);

      // calculate screen selection
      RectF screen = new RectF(0, 0, viewWidth, viewHeight);
      rect.left += px;
      rect.right += px;
      rect.top += py;
      rect.bottom += py;

      // Keep the rect inside the scrollable region of the page.
      int maxLeft = Math.min(getPageOffsetX(page), 0);
      int maxTop = Math.min(getPageOffsetY(page), 0);
      int maxRight = Math.max(getPageWidth(page), viewWidth);
      int maxBottom = Math.max(getPageHeight(page), viewHeight);

      // Limits the target to the page's extent, or to the view where the view is larger, before
      // animating from the full screen rect.
      RectBounds.constrain(rect, new RectF(maxLeft, maxTop, maxRight, maxBottom));
      zoomScroller.animateRectZoom(screen, rect, zoom, duration);
    }
  }

  @Override
  protected final void zoomToTappedRect(@NonNull RectF rect, int page) {
    // The new zoom makes the tapped rect span the view width, e.g. zoom 1, a 1000 px view and a
    // 250 px wide rect give zoom 4.
    float zoom = this.zoom * viewWidth / rect.width();

    int offsetX = getPageOffsetX(page) - documentView.getScrollX();
    // The rect's on-screen span, shifted by the page offset minus the scroll, is passed with the
    // range 0 to viewWidth to get the zoom focus; y is found the same way.
    int x = RangeUtils.getCenterInRange((int) rect.left + offsetX, offsetX + (int) rect.right, 0, viewWidth);
    int offsetY = getPageOffsetY(page) - documentView.getScrollY();
    int y = RangeUtils.getCenterInRange((int) rect.top + offsetY, offsetY + (int) rect.bottom, 0, viewHeight);

    zoomScroller.animatePointZoom(x, y, this.zoom, zoom);
  }
  //endregion

  @Override
  public final boolean isAnimating() {
    return animating;
  }
}
