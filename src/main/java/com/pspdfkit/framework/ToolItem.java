package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/** An entry of an annotation toolbar: the annotation type it creates. */
public final class ToolItem {
    @NonNull public final AnnotationType type;

    public ToolItem(@NonNull AnnotationType type) {
        this.type = type;
    }
}
