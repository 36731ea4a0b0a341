package com.pspdfkit.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Keeps a view's visibility listeners and tells them all. */
public final class OnVisibilityChangedListenerManager implements OnVisibilityChangedListener {

    private final List<OnVisibilityChangedListener> listeners = new ArrayList<>();

    public void addOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnVisibilityChangedListener(@NonNull OnVisibilityChangedListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onShow(@NonNull View view) {
        for (OnVisibilityChangedListener listener : new ArrayList<>(listeners)) {
            listener.onShow(view);
        }
    }

    @Override
    public void onHide(@NonNull View view) {
        for (OnVisibilityChangedListener listener : new ArrayList<>(listeners)) {
            listener.onHide(view);
        }
    }
}
