package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

/** A view that shows one annotation on a page while it is selected or edited. */
public interface AnnotationView<T extends Annotation> {

    /** Told once the view has drawn its annotation and can be shown. */
    interface ReadyCallback<T extends Annotation> {
        void onReadyForDisplay(@NonNull AnnotationView<T> view);
    }

    boolean isEditable();

    void setAnnotation(@NonNull T annotation);

    T getAnnotation();

    @NonNull
    View getView();

    /** Draws the annotation again from its current properties. */
    void refresh();

    /** Writes what was edited in the view back to the annotation. */
    void commit();

    /** Starts editing in the view (e.g. text input); whether the view took it. */
    boolean activate();

    /** The page-to-view matrix the view places and scales its content with. */
    void setMatrix(@NonNull Matrix matrix);

    void setOnReadyForDisplayCallback(@Nullable ReadyCallback<T> callback);
}
