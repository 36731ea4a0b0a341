package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

/**
 * The annotation settings a user picked, kept in shared preferences: the last tool type, the
 * colour per type and the creator name written into new annotations.
 */
public final class AnnotationColorManager {
    private static final String PREFERENCES_NAME = "PSPDFKit.AnnotationPreferences";
    private static final String KEY_LAST_TYPE = "edt_last_annot";
    private static final String KEY_COLOR_PREFIX = "edt_color_";
    private static final String KEY_CREATOR = "edt_annotation_creator";

    @Nullable private static AnnotationColorManager instance;

    @NonNull public final SharedPreferences prefs;

    private AnnotationColorManager(@NonNull Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @NonNull
    public static synchronized AnnotationColorManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new AnnotationColorManager(context);
        }
        return instance;
    }

    /** The type stored as the last one used, or the given type when none is. */
    @NonNull
    public AnnotationType getLastType(@NonNull AnnotationType defaultType) {
        int ordinal = prefs.getInt(KEY_LAST_TYPE, -1);
        return ordinal >= 0 && ordinal < AnnotationType.values().length ? AnnotationType.values()[ordinal] : defaultType;
    }

    @ColorInt
    public int getAnnotationColor(@NonNull AnnotationType type, @ColorInt int defaultColor) {
        return prefs.getInt(KEY_COLOR_PREFIX + type.name(), defaultColor);
    }

    public boolean isAnnotationCreatorSet() {
        return prefs.contains(KEY_CREATOR);
    }

    @Nullable
    public String getAnnotationCreator(@Nullable String defaultCreator) {
        return prefs.getString(KEY_CREATOR, defaultCreator);
    }

    public void setAnnotationCreator(@NonNull String creator) {
        prefs.edit().putString(KEY_CREATOR, creator).apply();
    }
}
