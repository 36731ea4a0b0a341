/*
 * Strike-out text markup; TextMarkupAnnotation stores and copies the rects, and this class only
 * reports the STRIKEOUT type.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/** Strikes out text. */
public class StrikeOutAnnotation extends TextMarkupAnnotation {

    public StrikeOutAnnotation(int pageNumber, @NonNull List<RectF> rects) {
        super(pageNumber, rects);
    }

    public StrikeOutAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STRIKEOUT;
    }
}
