/*
 * Wraps Document.createAnnotation with the INK type, passing no rects or contents, so the
 * annotation starts with only its bounding box.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/** Creates ink annotations in the core. */
public abstract class InkAnnotationExt {
    @NonNull
    public static Annotation create(@NonNull Document document, int pageIndex, @NonNull RectF boundingBox) {
        return document.createAnnotation(AnnotationType.INK, pageIndex, boundingBox, null, null);
    }
}
