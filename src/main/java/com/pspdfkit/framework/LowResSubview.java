/*
 * Holds a page's low-resolution bitmap, its rendered flag and the subscription that fills it;
 * LowResSuccessAction stores results here, and recycle resets all of it, returning the bitmap to
 * the shared recycler and cancelling any pending render.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.views.page.PageLayout;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Subscription;

/**
 * A subview containing a small, low-resolution representation of a page.
 */
public final class LowResSubview extends PageView.PageRenderParams {

    /**
     * One 1024 by 1024 rectangle shared by every instance; changing it would change it for all of
     * them.
     */
    public static final Rect      LOW_RES_BOUNDS = new Rect(0, 0, 1024, 1024);
    @Nullable public    Bitmap    bitmap;
    @NonNull  public    Paint     paint          = new Paint(Paint.FILTER_BITMAP_FLAG);
    @NonNull
    public final AtomicBoolean   rendered       = new AtomicBoolean(false);
    @Nullable public    Rect      bounds;
    @Nullable public    Subscription renderSubscription;

    public LowResSubview(PageView page, PageLayout.PageLayoutState state) {
        super(page, state);
    }

    @Override
    public void recycle() {
        rendered.set(false);
        GlobalState.getSettings().recycleBitmap(bitmap);
        bitmap = null;

        if (renderSubscription != null) {
            renderSubscription.unsubscribe();
            renderSubscription = null;
        }
    }
}
