package com.pspdfkit.framework.jni;

/** A document the core reads a stream from; only passed through. */
public abstract class DocumentProvider {
}
