/*
 * Underline text markup; TextMarkupAnnotation stores and copies the rects, and this class only
 * reports the UNDERLINE type.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/** Underlines text. */
public class UnderlineAnnotation extends TextMarkupAnnotation {

    public UnderlineAnnotation(int pageNumber, @NonNull List<RectF> rects) {
        super(pageNumber, rects);
    }

    public UnderlineAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.UNDERLINE;
    }
}
