package com.pspdfkit.framework.jni;

/** Annotation types as the core numbers them, in the order of the public AnnotationType. */
public enum AnnotationType {
    LINK, NOTE, SQUIGGLY, UNDERLINE, HIGHLIGHT, STRIKEOUT, FREETEXT, INK, POPUP, WATERMARK, TRAPNET, TYPE3D, REDACT,
    CIRCLE, LINE, STAMP, CARET, RICHMEDIA, SCREEN, WIDGET, FILE, SQUARE, SOUND, POLYGON, POLYLINE
}
