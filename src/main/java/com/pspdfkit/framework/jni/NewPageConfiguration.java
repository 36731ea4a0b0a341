package com.pspdfkit.framework.jni;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

/** What a new page looks like: its size, rotation, background colour and line pattern. */
public final class NewPageConfiguration {
    @NonNull public final NewPageType type;
    @NonNull public final Size pageSize;
    public final int rotation;
    @ColorInt public final int backgroundColor;
    /** Distance of the pattern's lines or dots, in points; 0 for none. */
    public final float patternSpacing;
    /** Whether the pattern has vertical lines too (a grid), dots only, or neither (lines). */
    public final boolean patternGrid;
    public final boolean patternDots;

    public NewPageConfiguration(@NonNull NewPageType type, @NonNull Size pageSize, int rotation, @ColorInt int backgroundColor,
                                float patternSpacing, boolean patternGrid, boolean patternDots) {
        this.type = type;
        this.pageSize = pageSize;
        this.rotation = rotation;
        this.backgroundColor = backgroundColor;
        this.patternSpacing = patternSpacing;
        this.patternGrid = patternGrid;
        this.patternDots = patternDots;
    }
}
