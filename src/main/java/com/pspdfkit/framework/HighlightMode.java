/*
 * Supplies highlight annotations to the text-markup mode it extends. createAnnotation builds an
 * empty HighlightAnnotation with the given color on the inherited page index, and
 * getAnnotationType reports HIGHLIGHT.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;

import java.util.ArrayList;

/**
 * Mode for creating highlight annotations.
 */
public final class HighlightMode extends TextMarkupModeHandler {
    @Override
    protected final TextMarkupAnnotation createAnnotation(@ColorInt int color) {
        // The annotation starts with no rectangles, and none are added here.
        HighlightAnnotation annotation = new HighlightAnnotation(pageIndex, new ArrayList<RectF>());
        annotation.setColor(color);
        return annotation;
    }

    public HighlightMode(@NonNull final AnnotationTool annotationTool) {
        super(annotationTool);
    }

    @NonNull
    @Override
    public final AnnotationType getAnnotationType() {
        return AnnotationType.HIGHLIGHT;
    }
}
