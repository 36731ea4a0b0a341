/*
 * The kind of change an EditingChange reports for one page.
 */
package com.pspdfkit.framework.jni;

public enum EditingOperation {
    REMOVE,
    INSERT,
    ROTATE,
    MOVE
}
