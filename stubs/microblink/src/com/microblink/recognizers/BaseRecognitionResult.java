/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers;

/** One thing a scan recognised. */
import com.microblink.recognizers.blinkbarcode.BarcodeType;

/** What a recognizer read: the kind of code and its text. */
public abstract class BaseRecognitionResult {
    private final BarcodeType type;
    private final String data;

    protected BaseRecognitionResult(BarcodeType type, String data) {
        this.type = type;
        this.data = data;
    }

    public BarcodeType getBarcodeType() {
        return type;
    }

    public String getStringData() {
        return data;
    }
}
