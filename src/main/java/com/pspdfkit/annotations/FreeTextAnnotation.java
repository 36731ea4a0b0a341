/*
 * Keeps a free-text annotation's text colour and size: the getters and setters use the document's
 * annotation while attached and these fields otherwise. applyProperties pushes the fields into the
 * document's annotation when it is added, and keepProperties copies them back when it is removed,
 * so the values survive both moves.
 */
package com.pspdfkit.annotations;

import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Text written directly on the page. */
public class FreeTextAnnotation extends Annotation {

    /**
     * Read only while detached; an annotation built from the document keeps these defaults until
     * keepProperties replaces them on removal.
     */
    @ColorInt private int textColor = Color.BLACK;
    private float textSize = 12;

    public FreeTextAnnotation(int pageNumber, @NonNull RectF boundingBox, @Nullable String contents) {
        super(pageNumber);
        // Nothing is attached yet, so these setters store locally with no licence check, but
        // editable() still marks the new annotation as modified.
        setBoundingBox(boundingBox);
        setContents(contents);
    }

    public FreeTextAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    @ColorInt
    public int getTextColor() {
        return nativeAnnotation != null ? nativeAnnotation.getTextColor() : textColor;
    }

    public void setTextColor(@ColorInt int textColor) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setTextColor(textColor);
        } else {
            this.textColor = textColor;
        }
    }

    /** In PDF points. */
    public float getTextSize() {
        return nativeAnnotation != null ? nativeAnnotation.getTextSize() : textSize;
    }

    public void setTextSize(float textSize) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setTextSize(textSize);
        } else {
            this.textSize = textSize;
        }
    }

    @Override
    void applyProperties(@NonNull com.pspdfkit.framework.jni.Annotation target) {
        // Both values are written even when left at black and 12, unlike the base class, which
        // skips unset values.
        target.setTextColor(textColor);
        target.setTextSize(textSize);
    }

    @Override
    void keepProperties(@NonNull com.pspdfkit.framework.jni.Annotation source) {
        textColor = source.getTextColor();
        textSize = source.getTextSize();
    }
}
