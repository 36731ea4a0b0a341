/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.blinkbarcode.pdf417;

import com.google.zxing.BarcodeFormat;
import com.microblink.recognizers.settings.RecognizerSettings;

import java.util.EnumSet;
import java.util.Set;

public class Pdf417RecognizerSettings extends RecognizerSettings {
    private final Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
    private boolean inverseScanning;
    private boolean uncertainScanning;
    private boolean nullQuietZoneAllowed;

    public Pdf417RecognizerSettings() {
        formats.add(BarcodeFormat.PDF_417);
    }

    public void setUncertainScanning(boolean uncertainScanning) {
        this.uncertainScanning = uncertainScanning;
    }


    public void setNullQuietZoneAllowed(boolean nullQuietZoneAllowed) {
        this.nullQuietZoneAllowed = nullQuietZoneAllowed;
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
