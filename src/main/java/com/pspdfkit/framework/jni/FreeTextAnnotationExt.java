/*
 * A one-call wrapper over Document.createAnnotation that fixes the type to FREETEXT and passes no
 * markup rects, so the contents carry the text.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Creates free text annotations in the core. */
public abstract class FreeTextAnnotationExt {
    @NonNull
    public static Annotation create(@NonNull Document document, int pageIndex, @NonNull RectF boundingBox, @Nullable String contents) {
        return document.createAnnotation(AnnotationType.FREETEXT, pageIndex, boundingBox, null, contents);
    }
}
