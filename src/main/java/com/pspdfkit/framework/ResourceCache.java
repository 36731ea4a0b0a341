package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;

import java.util.List;

/**
 * What the licence in force allows. It allows nothing until a licence has been accepted, and
 * reset() forgets it again.
 */
public final class ResourceCache {

    private boolean licensed;
    private boolean annotationEditingAllowed;
    private boolean documentEditingAllowed;
    private boolean passwordProvided;

    /** Whether the library was initialized with an accepted licence. */
    public boolean initialize() {
        return licensed;
    }

    public boolean isAnnotationEditingAllowed() {
        return licensed && annotationEditingAllowed;
    }

    public boolean canEditDocuments() {
        return licensed && documentEditingAllowed;
    }

    /** Editing needs both the licence and the configuration to allow it. */
    public boolean isAnnotationEditingEnabled(@NonNull Context context, @NonNull PSPDFConfiguration configuration) {
        return isAnnotationEditingAllowed()
                && CollectionUtils.getAnnotationEditingConfig(context, configuration).isAnnotationEditingEnabled();
    }

    /** An empty set of editable types in the configuration means every type. */
    public boolean isAnnotationTypeAvailable(@NonNull Context context, @NonNull PSPDFConfiguration configuration, @NonNull AnnotationType type) {
        if (!isAnnotationEditingEnabled(context, configuration)) {
            return false;
        }
        List<AnnotationType> types = CollectionUtils.getAnnotationEditingConfig(context, configuration).getEditableAnnotationTypes();
        return types.isEmpty() || types.contains(type);
    }

    /** Whether documents are protected by a password, so that sharing asks how to share them. */
    public boolean hasPasswordProvided() {
        return passwordProvided;
    }

    void clear() {
        licensed = false;
        annotationEditingAllowed = false;
        documentEditingAllowed = false;
        passwordProvided = false;
    }
}
