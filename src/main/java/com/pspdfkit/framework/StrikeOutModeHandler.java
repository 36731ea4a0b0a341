/*
 * Strikethrough variant of the text markup mode. The base class handles selection, preview and
 * saving, while this class supplies the annotation type and builds a strike-out annotation in the
 * chosen color.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StrikeOutAnnotation;
import com.pspdfkit.annotations.TextMarkupAnnotation;

import java.util.ArrayList;

/**
 * Implements a mode that is used to annotate text with strikethroughs.
 */
public final class StrikeOutModeHandler extends TextMarkupModeHandler {

    public StrikeOutModeHandler(@NonNull AnnotationTool host) {
        super(host);
    }

    @NonNull
    @Override
    public final AnnotationType getAnnotationType() {
        return AnnotationType.STRIKEOUT;
    }

    @Override
    protected final TextMarkupAnnotation createAnnotation(@ColorInt int color) {
        // The rect list starts empty; the base class's commitAnnotation sets the selected text
        // rects afterwards.
        StrikeOutAnnotation annotation = new StrikeOutAnnotation(pageIndex, new ArrayList<RectF>());
        annotation.setColor(color);
        return annotation;
    }
}
