package com.pspdfkit.framework.jni;

/** The core's index of documents for full-text search; only passed to its observers. */
public abstract class DocumentLibrary {
}
