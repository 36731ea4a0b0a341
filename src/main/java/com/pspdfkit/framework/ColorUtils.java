package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.pspdfkit.R;

/** Colours derived from an annotation colour for the editors drawn on it. */
public final class ColorUtils {
    private ColorUtils() {
    }

    private static boolean isDark(@ColorInt int color) {
        // Perceived brightness, 0..255.
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance < 140;
    }

    /** Dark text on light colours, light text on dark ones. */
    @ColorInt
    public static int getContrastingTextColor(@NonNull Context context, @ColorInt int backgroundColor) {
        return isDark(backgroundColor) ? ContextCompat.getColor(context, R.color.pspdf__color_white)
                : ContextCompat.getColor(context, R.color.pspdf__color_black);
    }

    @ColorInt
    public static int getTextColor(@NonNull Context context, @ColorInt int backgroundColor) {
        return getContrastingTextColor(context, backgroundColor);
    }

    /** The background colour, a shade darker. */
    @ColorInt
    public static int getToolbarColor(@ColorInt int backgroundColor) {
        return shade(backgroundColor, 0.8f);
    }

    /** The background colour, a touch darker, so the pickers stand apart from the text. */
    @ColorInt
    public static int getPickerBackgroundColor(@ColorInt int backgroundColor) {
        return shade(backgroundColor, 0.9f);
    }

    @ColorInt
    private static int shade(@ColorInt int color, float factor) {
        return Color.argb(Color.alpha(color), (int) (Color.red(color) * factor), (int) (Color.green(color) * factor),
                (int) (Color.blue(color) * factor));
    }
}
