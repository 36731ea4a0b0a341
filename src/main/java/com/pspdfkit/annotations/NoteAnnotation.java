/*
 * Keeps a note's icon name the way the base class keeps its shared properties: it is read from and
 * written to the document's annotation while attached, held locally otherwise, and copied back by
 * keepProperties on removal.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** A note: text shown as an icon on the page. */
public class NoteAnnotation extends Annotation {

    @Nullable private String iconName;

    public NoteAnnotation(int pageNumber, @NonNull RectF boundingBox, @Nullable String contents, @Nullable String iconName) {
        super(pageNumber);
        setBoundingBox(boundingBox);
        setContents(contents);
        // Assigned to the field directly, so unlike the bounding box and contents it passes
        // through no editable() call.
        this.iconName = iconName;
    }

    public NoteAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.NOTE;
    }

    @Nullable
    public String getIconName() {
        return nativeAnnotation != null ? nativeAnnotation.getIconName() : iconName;
    }

    public void setIconName(@Nullable String iconName) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setIconName(iconName);
        } else {
            this.iconName = iconName;
        }
    }

    @Override
    void keepProperties(@NonNull com.pspdfkit.framework.jni.Annotation source) {
        iconName = source.getIconName();
    }
}
