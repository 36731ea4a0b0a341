/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.settings;

import com.google.zxing.BarcodeFormat;

import java.util.Set;

/** What one recognizer looks for. */
public abstract class RecognizerSettings {
    /** The ZXing formats the recognizer decodes. */
    public abstract Set<BarcodeFormat> formats();

    /** Whether the recognizer needs a camera that focuses itself. */
    public boolean requiresAutofocus() {
        return false;
    }
}
