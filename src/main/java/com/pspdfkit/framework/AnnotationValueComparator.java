package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.Annotation;

/** Writes a property of an {@link AnnotationPropertyDictionary} into the native annotation when it differs. */
final class AnnotationValueComparator {
    /** The dictionary's key of the bounding box. */
    private static final int KEY_BOUNDING_BOX = 9;

    private AnnotationValueComparator() {
    }

    /** Whether the annotation changed by taking the value of the key. */
    static boolean isEqual(@NonNull Annotation annotation, int key, @Nullable Object value) {
        if (key == KEY_BOUNDING_BOX && value instanceof RectF && !value.equals(annotation.getBoundingBoxInPage())) {
            annotation.setBoundingBox((RectF) value);
            return true;
        }
        return false;
    }
}
