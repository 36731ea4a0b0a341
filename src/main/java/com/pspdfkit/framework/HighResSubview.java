/*
 * Keeps a whole-page bitmap at the layout's page size and re-renders it on request. requestRender
 * drops the bitmap when the page is off screen, starts a delayed render when forced or when no
 * finished bitmap exists, and otherwise only redraws; a finished render hands the old bitmap to
 * the shared recycler, installs the new one and notifies the page.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A subview containing a full-size, high-resolution representation of a page.
 */
public final class HighResSubview extends PageView.PageRenderParams {

    @NonNull  public  Paint             paint        = new Paint(Paint.FILTER_BITMAP_FLAG);
    @NonNull  public final AtomicBoolean     highResReady = new AtomicBoolean(false);
    @Nullable public           Bitmap          bitmap;
    private                    Rect            visibleRect  = new Rect();
    @Nullable private          Subscription    renderSubscription;

    public HighResSubview(PageView page, PageLayout.PageLayoutState state) {
        super(page, state);
    }

    public void requestRender(boolean renderHighRes) {
        if (!page.getGlobalVisibleRect(visibleRect)) {
            cancelRender();
            highResReady.set(false);
            bitmap = null;
        } else if (renderHighRes || !highResReady.get() || bitmap == null) {
            cancelRender();

            // Delaying the subscription by 200 ms lets repeated requests within that window cancel
            // each other before any rendering starts.
            renderSubscription = PageRenderer.renderPage(page.getContext(), state.document.getInternal(),
                    pageIndex, (int) state.pageSize.width, (int) state.pageSize.height,
                    backgroundColor, invertColors, toGrayscale, state.getRenderOptions()).
                    delaySubscription(200, TimeUnit.MILLISECONDS).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(final Bitmap highResBitmap) {
                            GlobalState.getSettings().recycleBitmap(bitmap);
                            bitmap = highResBitmap;
                            highResReady.set(true);
                            page.notifyPageEvent(PageView.PageModeValues.HIGH_RES_RENDERED);
                            ViewCompat.postInvalidateOnAnimation(page);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable error) {
                            PDFLog.logError(1, "PSPDFKit.HighResSubview", "Failed to render high-res page image: " + error.getMessage());
                        }
                    });
        } else {
            // The finished image is still valid, so only a redraw is needed.
            page.invalidate();
        }
    }

    @Override
    public void recycle() {
        cancelRender();
        highResReady.set(false);
        // The bitmap goes to the settings' recycler before being dropped, as a successful render
        // does with the bitmap it replaces.
        GlobalState.getSettings().recycleBitmap(bitmap);
        bitmap = null;
    }

    private void cancelRender() {
        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }
    }
}
