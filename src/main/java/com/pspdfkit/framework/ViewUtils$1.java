package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ViewUtils$1 implements ViewTreeObserver.OnPreDrawListener {
    final View val$view;
    final ViewTreeObserver.OnPreDrawListener val$listener;

    public ViewUtils$1(View view, ViewTreeObserver.OnPreDrawListener listener) {
        this.val$view = view;
        this.val$listener = listener;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregisters before delegating so the listener runs for one draw only; the delegate's
        // return value still decides whether that draw goes ahead.
        this.val$view.getViewTreeObserver().removeOnPreDrawListener(this);
        return this.val$listener.onPreDraw();
    }
}
