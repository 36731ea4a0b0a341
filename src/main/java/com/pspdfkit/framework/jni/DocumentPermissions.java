package com.pspdfkit.framework.jni;

/** Document permissions as the core numbers them, in the order of the public DocumentPermission. */
public enum DocumentPermissions {
    ANNOTATIONS_AND_FORMS,
    EXTRACT,
    EXTRACT_ACCESSIBILITY
}
