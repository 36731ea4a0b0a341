/*
 * Squiggly-underline variant of the text markup mode. The base class handles selection, preview
 * and saving, while this class supplies the annotation type and builds a squiggly annotation in
 * the chosen color.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.SquigglyAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;

import java.util.ArrayList;

/**
 * Implements a mode that is used to annotate text areas with squiggly underlining.
 */
public final class SquigglyModeHandler extends TextMarkupModeHandler {

    public SquigglyModeHandler(@NonNull AnnotationTool host) {
        super(host);
    }

    @NonNull
    @Override
    public final AnnotationType getAnnotationType() {
        return AnnotationType.SQUIGGLY;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation(@ColorInt int color) {
        // The rect list starts empty; the base class's commitAnnotation sets the selected text
        // rects afterwards.
        SquigglyAnnotation annotation = new SquigglyAnnotation(pageIndex, new ArrayList<RectF>());
        annotation.setColor(color);
        return annotation;
    }
}
