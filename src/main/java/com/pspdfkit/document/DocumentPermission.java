package com.pspdfkit.document;

/** What the document's owner allows; in the order the core numbers them. */
public enum DocumentPermission {
    ANNOTATIONS_AND_FORMS,
    EXTRACT,
    EXTRACT_ACCESSIBILITY
}
