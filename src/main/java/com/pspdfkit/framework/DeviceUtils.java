package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/** Facts about the device that choose between phone and tablet layouts. */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /** A large or extra large screen. */
    public static boolean isTablet(@NonNull Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Whether the system shows on-screen navigation buttons (no hardware back and menu keys). */
    public static boolean hasNavigationBar(@NonNull Context context) {
        return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
