/*
 * Wraps Document.createAnnotation with the HIGHLIGHT type; the marked rects give the shape, and
 * bounding box and contents are passed as null.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/** Creates highlight annotations in the core. */
public abstract class HighlightAnnotationExt {
    @NonNull
    public static Annotation create(@NonNull Document document, int pageIndex, @NonNull ArrayList<RectF> rects) {
        return document.createAnnotation(AnnotationType.HIGHLIGHT, pageIndex, null, rects, null);
    }
}
