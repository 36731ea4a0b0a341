/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode.zxing;

import com.google.zxing.BarcodeFormat;
import com.microblink.recognizers.settings.RecognizerSettings;

public class ZXingRecognizerSettings extends RecognizerSettings {
    public void setScanQRCode(boolean scan) {
        toggle(BarcodeFormat.QR_CODE, scan);
    }
}
