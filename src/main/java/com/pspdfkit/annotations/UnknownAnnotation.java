package com.pspdfkit.annotations;

import android.support.annotation.NonNull;

/** An annotation of a type the viewer shows but does not otherwise handle. */
public class UnknownAnnotation extends Annotation {

    @NonNull private final AnnotationType type;

    public UnknownAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
        this.type = AnnotationType.values()[nativeAnnotation.getType().ordinal()];
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return type;
    }
}
