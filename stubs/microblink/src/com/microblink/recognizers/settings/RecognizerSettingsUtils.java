/*
 * Stand-in for the barcode scanning library LeadCameraActivity uses, which is not served here:
 * the called members only. Its licence check refuses every key. Past it, the camera (a device)
 * is replaced by an image file named by the system property adr.cameraFrame, decoded with ZXing.
 */
package com.microblink.recognizers.settings;

import java.util.ArrayList;
import java.util.List;

public final class RecognizerSettingsUtils {
    private RecognizerSettingsUtils() {
    }

    /** The recognizers that work without autofocus. */
    public static RecognizerSettings[] filterOutRecognizersThatRequireAutofocus(RecognizerSettings[] settings) {
        List<RecognizerSettings> kept = new ArrayList<>();
        if (settings != null) {
            for (RecognizerSettings setting : settings) {
                if (!setting.requiresAutofocus()) {
                    kept.add(setting);
                }
            }
        }
        return kept.toArray(new RecognizerSettings[0]);
    }
}
