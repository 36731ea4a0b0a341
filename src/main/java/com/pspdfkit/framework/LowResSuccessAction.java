/*
 * Success handler for a low-resolution render: it recycles the subview's previous bitmap through
 * the shared recycler, installs the new one, sets the rendered flag, then notifies and invalidates
 * the page so it redraws.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import rx.functions.Action1;

public final class LowResSuccessAction implements Action1<Bitmap> {

    final LowResSubview subview;

    public LowResSuccessAction(LowResSubview subview) {
        this.subview = subview;
    }

    @Override
    public void call(final Bitmap lowResBitmap) {
        GlobalState.getSettings().recycleBitmap(subview.bitmap);
        subview.bitmap = lowResBitmap;
        subview.rendered.set(true);
        subview.page.notifyPageEvent(PageView.PageModeValues.LOW_RES_RENDERED);
        subview.page.invalidate();
    }
}
