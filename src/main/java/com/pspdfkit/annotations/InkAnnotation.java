package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

/** Freehand drawing on the page. */
public class InkAnnotation extends Annotation {

    private float lineWidth = 1;

    public InkAnnotation(int pageNumber) {
        super(pageNumber);
    }

    public InkAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    /** In PDF points. */
    public float getLineWidth() {
        return nativeAnnotation != null ? nativeAnnotation.getLineWidth() : lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setLineWidth(lineWidth);
        } else {
            this.lineWidth = lineWidth;
        }
    }

    @Override
    void applyProperties(@NonNull com.pspdfkit.framework.jni.Annotation target) {
        target.setLineWidth(lineWidth);
    }
}
