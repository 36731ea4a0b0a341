/*
 * Lists three constants, one for each kind of new page.
 */
package com.pspdfkit.framework.jni;

public enum NewPageType {
    EMPTYPAGE,
    TILEDPATTERNPAGE,
    EXTERNALDOCUMENT
}
