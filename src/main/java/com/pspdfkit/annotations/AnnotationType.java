package com.pspdfkit.annotations;

/** The kinds of annotation; in the order the core numbers them. */
public enum AnnotationType {
    LINK, NOTE, SQUIGGLY, UNDERLINE, HIGHLIGHT, STRIKEOUT, FREETEXT, INK, POPUP, WATERMARK, TRAPNET, TYPE3D, REDACT,
    CIRCLE, LINE, STAMP, CARET, RICHMEDIA, SCREEN, WIDGET, FILE, SQUARE, SOUND, POLYGON, POLYLINE
}
