/*
 * Shows a note annotation as a read-only icon, chosen by the annotation's icon name and tinted
 * with its color. `setAnnotation` refreshes and notifies the ready callback only when the
 * annotation differs from the current one. `setOnReadyForDisplayCallback` notifies at once if an
 * annotation is already present. `recycle` clears the drawable, the filter and the annotation so
 * the view can be reused.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.annotations.NoteAnnotation;

public final class NoteAnnotationView extends ImageView implements AnnotationView<NoteAnnotation>, Recyclable {
    @Nullable
    private NoteAnnotation annotation;
    @Nullable
    private ReadyCallback<NoteAnnotation> readyCallback;

    public NoteAnnotationView(Context context) {
        super(context);
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    @UiThread
    public void setAnnotation(@NonNull NoteAnnotation annotation) {
        // Calling `equals` on the non-null argument also covers a null current annotation, for
        // example after `recycle`.
        if (!annotation.equals(this.annotation)) {
            this.annotation = annotation;
            refresh();

            if (readyCallback != null) {
                readyCallback.onReadyForDisplay(this);
            }
        }
    }

    @Override
    public void refresh() {
        if (annotation == null) {
            // Also thrown after `recycle`, which clears the annotation.
            throw new IllegalStateException("Cannot update NoteAnnotationView if no annotation is set.");
        }

        int resId = AnnotationResources.getIconResId(annotation.getIconName());
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
        // `SRC_ATOP` colors only the icon's opaque pixels, keeping its shape while replacing its
        // color.
        setColorFilter(new PorterDuffColorFilter(annotation.getColor(), PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    public NoteAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public void recycle() {
        setImageDrawable(null);
        setColorFilter(null);
        // With the annotation cleared, the next `setAnnotation` always counts as a change and
        // refreshes.
        annotation = null;
    }

    @Override
    public void commit() {
    }

    @Override
    public boolean activate() {
        return false;
    }

    @Override
    public void setMatrix(@NonNull Matrix matrix) {
    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable ReadyCallback<NoteAnnotation> callback) {
        if (annotation != null && callback != null) {
            // Without an annotation, the callback is only stored, and `setAnnotation` invokes it
            // later.
            callback.onReadyForDisplay(this);
        }

        readyCallback = callback;
    }

    @Override
    public View getView() {
        return this;
    }
}
