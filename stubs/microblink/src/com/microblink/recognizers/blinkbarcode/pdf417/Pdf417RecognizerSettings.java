/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.microblink.recognizers.settings.RecognizerSettings;

public class Pdf417RecognizerSettings extends RecognizerSettings {
    private boolean uncertainScanning;
    private boolean nullQuietZoneAllowed;

    public Pdf417RecognizerSettings() {
        toggle(BarcodeFormat.PDF_417, true);
    }

    public void setUncertainScanning(boolean uncertainScanning) {
        this.uncertainScanning = uncertainScanning;
    }

    public void setNullQuietZoneAllowed(boolean nullQuietZoneAllowed) {
        this.nullQuietZoneAllowed = nullQuietZoneAllowed;
    }
}
