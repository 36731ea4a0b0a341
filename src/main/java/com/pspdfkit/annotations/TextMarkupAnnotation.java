/*
 * Stores the rects that text markup covers: the document's annotation holds them while attached
 * and a local list holds them otherwise. keepProperties copies them back on removal.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Marks runs of text on a page: the rects it covers, one per line. */
public abstract class TextMarkupAnnotation extends Annotation {

    @NonNull private List<RectF> rects;

    protected TextMarkupAnnotation(int pageNumber, @NonNull List<RectF> rects) {
        super(pageNumber);
        this.rects = new ArrayList<>(rects);
    }

    protected TextMarkupAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
        // Left empty because getRects reads the document's annotation while attached;
        // keepProperties fills it on removal.
        this.rects = new ArrayList<>();
    }

    @NonNull
    public List<RectF> getRects() {
        // The local list is copied on the way out and on the way in, so a caller's list and this
        // one stay separate.
        return nativeAnnotation != null ? nativeAnnotation.getRects() : new ArrayList<>(rects);
    }

    public void setRects(@NonNull List<RectF> rects) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setRects(new ArrayList<>(rects));
        } else {
            this.rects = new ArrayList<>(rects);
        }
    }

    @Override
    void keepProperties(@NonNull com.pspdfkit.framework.jni.Annotation source) {
        rects = source.getRects();
    }
}
