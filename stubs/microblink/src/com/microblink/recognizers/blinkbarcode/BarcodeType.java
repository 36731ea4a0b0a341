/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode;

public enum BarcodeType {
    PDF417,
    QR,
    CODE128,
    CODE39
}
