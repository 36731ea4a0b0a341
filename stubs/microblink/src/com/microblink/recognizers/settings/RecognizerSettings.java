/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.settings;

import com.google.zxing.BarcodeFormat;

import java.util.EnumSet;
import java.util.Set;

/** What one recognizer looks for. */
public abstract class RecognizerSettings {
    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    private boolean inverseScanning;

    /** The ZXing formats the recognizer decodes. */
    public Set<BarcodeFormat> formats() {
        return formats;
    }

    protected void toggle(BarcodeFormat format, boolean on) {
        if (on) {
            formats.add(format);
        } else {
            formats.remove(format);
        }
    }

    public void setInverseScanning(boolean inverseScanning) {
        this.inverseScanning = inverseScanning;
    }

    /** Whether light bars on dark ground are read too. */
    public boolean isInverseScanning() {
        return inverseScanning;
    }

    /** Whether the recognizer needs a camera that focuses itself. */
    public boolean requiresAutofocus() {
        return false;
    }
}
