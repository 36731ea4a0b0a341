package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;

/** When the soft keyboard must be forced open for text editing. */
public final class KeyboardHelper {
    private KeyboardHelper() {
    }

    /** A device without a hardware keyboard needs the soft one forced open. */
    public static boolean prefersForcedKeyboard(@NonNull Context context) {
        return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS;
    }

    /** A hardware keyboard that is out makes the soft one unnecessary. */
    public static boolean suppressesForcedKeyboard(@NonNull Context context) {
        return context.getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }
}
