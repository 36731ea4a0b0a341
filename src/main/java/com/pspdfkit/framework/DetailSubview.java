/*
 * Renders a padded crop of a zoomed page around its on-screen area into a reusable bitmap.
 * isWorthRendering fills visibleRect with the page's visible area, and render sizes and positions
 * the crop from that rectangle, so isWorthRendering must run first for the crop to be current.
 * render cancels any earlier request, starts a delayed asynchronous render and, on the main
 * thread, stores the bitmap together with the zoom and offsets it was drawn with before notifying
 * and redrawing the page.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A subview containing a crop of a page.
 */
public final class DetailSubview extends PageView.PageRenderParams implements Recyclable {

    /**
     * Stays -1 until set by the owner; passed with visibleRect to RectBounds to bound the crop
     * size.
     */
    public int     width       = -1;
    public int     height      = -1;
    public int offsetX;
    public int offsetY;
    public float   scale;
    @Nullable public       Bitmap  bitmap;
    @Nullable public       Paint   paint;
    @NonNull  public       AtomicBoolean rendered    = new AtomicBoolean(false);
    public Rect            visibleRect = new Rect();
    @Nullable private Subscription renderSubscription;

    public DetailSubview(PageView page, PageLayout.PageLayoutState state) {
        super(page, state);
        paint = new Paint();
    }

    @Override
    public void recycle() {
        cancelRender();
        rendered.set(false);
        bitmap = null;
    }

    public void render() {
        cancelRender();

        rendered.set(false);

        // The crop is the visible area scaled up, by 1.5 when either side exceeds 1920 pixels and
        // by 2 otherwise, so a 1000 by 800 area asks for 2000 by 1600 before clamping.
        final float marginPad = visibleRect.width() > 1920 ||
                visibleRect.height() > 1920
                ? 1.5f
                : 2.0f;
        final int w = (int) (visibleRect.width() * marginPad);
        final int h = (int) (visibleRect.height() * marginPad);

        final int renderWidth = RectBounds.clampWidth(w, this.width, visibleRect);
        final int renderHeight = RectBounds.clampHeight(h, this.height, visibleRect);

        // Centres the visible area inside the crop: with left at 300, a visible width of 1000 and
        // a render width of 2000, offsetX is -300 + 500 = 200.
        final int offsetX = -this.visibleRect.left + (renderWidth - visibleRect.width()) / 2;
        final int offsetY = -this.visibleRect.top + (renderHeight - visibleRect.height()) / 2;

        // The bitmap is reused when its size matches, so repeated renders at one size write into
        // the same pixels.
        if (bitmap == null || bitmap.getWidth() != renderWidth || bitmap.getHeight() != renderHeight) {
            bitmap = Bitmap.createBitmap(renderWidth, renderHeight, Bitmap.Config.ARGB_8888);
        }

        // Zoom is captured now so the stored scale matches the zoom the crop was rendered at, even
        // if the layout zooms again before the result arrives.
        final float zoom = state.zoomScale;
        // With the 100 ms delayed subscription, a new render call or cancelRender within that
        // window unsubscribes before rendering starts.
        renderSubscription = PageRenderer.renderPageToBitmap(
                state.document.getInternal(), pageIndex, backgroundColor, bitmap,
                bitmap.getWidth(), bitmap.getHeight(),
                offsetX, offsetY, (int) (state.pageSize.width * zoom),
                (int) (state.pageSize.height * zoom),
                invertColors, toGrayscale, state.getRenderOptions()).delaySubscription(100, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread()).
            subscribe(new Action1<Bitmap>() {
                @Override
                public void call(final Bitmap bitmap) {

                    // These fields change only on success, so until then drawing keeps the
                    // previous crop's scale and offsets; a failure only logs and leaves rendered
                    // false.
                    DetailSubview.this.scale = zoom;
                    DetailSubview.this.bitmap = bitmap;
                    DetailSubview.this.offsetX = offsetX;
                    DetailSubview.this.offsetY = offsetY;
                    rendered.set(true);
                    page.notifyPageEvent(PageView.PageModeValues.DETAIL_RENDERED);
                    ViewUtils.postInvalidateCompat(page);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    PDFLog.logError(1, "PSPDFKit.DetailSubview", "Failed to render page: " + throwable.getMessage());
                }
            });
    }

    public void cancelRender() {
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }
    }

    /**
     * Only worth rendering while the page is visible and zoomed in beyond 1.
     */
    public boolean isWorthRendering() {
        // getLocalVisibleRect also writes the page's visible area into visibleRect, which render
        // then uses.
        return page.getLocalVisibleRect(visibleRect) && state.zoomScale > 1;
    }
}
