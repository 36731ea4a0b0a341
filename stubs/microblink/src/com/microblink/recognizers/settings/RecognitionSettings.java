/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.settings;

/** The recognizers a scan runs. */
public class RecognitionSettings {
    private RecognizerSettings[] recognizerSettings = new RecognizerSettings[0];

    public void setRecognizerSettingsArray(RecognizerSettings[] recognizerSettings) {
        this.recognizerSettings = recognizerSettings == null ? new RecognizerSettings[0] : recognizerSettings;
    }

    public RecognizerSettings[] getRecognizerSettingsArray() {
        return recognizerSettings;
    }
}
