/*
 * Error handler for a low-resolution page render that logs the failure message and changes neither
 * the subview's bitmap nor its rendered flag.
 */
package com.pspdfkit.framework;

import rx.functions.Action1;

public final class LowResErrorAction implements Action1<Throwable> {

    final LowResSubview subview;

    public LowResErrorAction(LowResSubview subview) {
        this.subview = subview;
    }

    @Override
    public void call(Throwable error) {
        PDFLog.logError(1, "PSPDFKit.LowResSubview", "Failed to render low-res page image: " + error.getMessage());
    }
}
