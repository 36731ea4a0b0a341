package com.pspdfkit.configuration.activity;

import android.support.annotation.NonNull;

/**
 * Modes that control when the HUD is shown.
 */
public enum HUDViewMode {
    /**
     * Shows and hides the HUD automatically.
     */
    HUD_VIEW_MODE_AUTOMATIC,

    /**
     * Like {@link #HUD_VIEW_MODE_AUTOMATIC}, with special handling on the border pages.
     */
    HUD_VIEW_MODE_AUTOMATIC_BORDER_PAGES,

    /**
     * Keeps the HUD visible at all times.
     */
    HUD_VIEW_MODE_VISIBLE,

    /**
     * Keeps the HUD hidden at all times.
     */
    HUD_VIEW_MODE_HIDDEN;

    /**
     * If not set then this mode will be used by default.
     *
     * @return The {@link #HUD_VIEW_MODE_AUTOMATIC} instance of this enum.
     */
    @NonNull
    public static HUDViewMode getDefault() {
        // Returns an enum constant, so every call yields the same instance, and results can be
        // compared with == as well as equals.
        return HUD_VIEW_MODE_AUTOMATIC;
    }
}
