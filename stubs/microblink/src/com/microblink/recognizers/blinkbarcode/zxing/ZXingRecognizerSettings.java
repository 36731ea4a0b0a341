/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode.zxing;

import com.google.zxing.BarcodeFormat;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.util.EnumSet;
import java.util.Set;

public class ZXingRecognizerSettings extends RecognizerSettings {
    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    private boolean inverseScanning;

    public void setScanQRCode(boolean scan) {
        if (scan) {
            formats.add(BarcodeFormat.QR_CODE);
        } else {
            formats.remove(BarcodeFormat.QR_CODE);
        }
    }

    public void setInverseScanning(boolean inverseScanning) {
        this.inverseScanning = inverseScanning;
    }

    /** Whether light bars on dark ground are read too. */
    public boolean isInverseScanning() {
        return inverseScanning;
    }

    @Override
    public Set<BarcodeFormat> formats() {
        return formats;
    }
}
