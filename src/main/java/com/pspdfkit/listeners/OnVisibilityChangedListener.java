package com.pspdfkit.listeners;

import android.support.annotation.NonNull;
import android.view.View;

/** Hears when one of the viewer's views (search, thumbnails, outline, editor) is shown or hidden. */
public interface OnVisibilityChangedListener {
    void onShow(@NonNull View view);

    void onHide(@NonNull View view);
}
