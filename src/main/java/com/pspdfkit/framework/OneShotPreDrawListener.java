package com.pspdfkit.framework;

import android.view.View;
import android.view.ViewTreeObserver;

public final class OneShotPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final View view;
    final ViewTreeObserver.OnPreDrawListener listener;

    public OneShotPreDrawListener(View view, ViewTreeObserver.OnPreDrawListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public final boolean onPreDraw() {
        // Unregisters before delegating so the listener runs for one draw only; the delegate's
        // return value still decides whether that draw goes ahead.
        this.view.getViewTreeObserver().removeOnPreDrawListener(this);
        return this.listener.onPreDraw();
    }
}
