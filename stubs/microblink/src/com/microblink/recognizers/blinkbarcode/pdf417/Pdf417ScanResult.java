/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode.pdf417;

import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.blinkbarcode.BarcodeType;

public class Pdf417ScanResult extends BaseRecognitionResult {
    public Pdf417ScanResult(BarcodeType type, String data) {
        super(type, data);
    }

    /** ZXing reports only reads that pass its error correction, so none is uncertain. */
    public boolean isUncertain() {
        return false;
    }
}
