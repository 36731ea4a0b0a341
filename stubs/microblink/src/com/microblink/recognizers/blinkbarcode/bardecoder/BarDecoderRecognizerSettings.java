/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode.bardecoder;

import com.google.zxing.BarcodeFormat;
import com.microblink.recognizers.settings.RecognizerSettings;

public class BarDecoderRecognizerSettings extends RecognizerSettings {
    private boolean tryHarder;

    public void setScanCode39(boolean scan) {
        toggle(BarcodeFormat.CODE_39, scan);
    }

    public void setScanCode128(boolean scan) {
        toggle(BarcodeFormat.CODE_128, scan);
    }

    public void setTryHarder(boolean tryHarder) {
        this.tryHarder = tryHarder;
    }

    public boolean isTryHarder() {
        return tryHarder;
    }
}
