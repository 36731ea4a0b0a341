/*
 * Squiggly text markup; the rects and their storage come from TextMarkupAnnotation, and this class
 * only reports the SQUIGGLY type.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/** Underlines text with a wavy line. */
public class SquigglyAnnotation extends TextMarkupAnnotation {

    public SquigglyAnnotation(int pageNumber, @NonNull List<RectF> rects) {
        super(pageNumber, rects);
    }

    public SquigglyAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.SQUIGGLY;
    }
}
