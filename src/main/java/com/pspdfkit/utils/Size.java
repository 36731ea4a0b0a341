package com.pspdfkit.utils;

import android.graphics.RectF;
import android.support.annotation.NonNull;

/** A width and a height, in PDF points for pages. */
public final class Size {
    public final float width;
    public final float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** A rect of this size at the origin. */
    @NonNull
    public RectF toRect() {
        return new RectF(0, 0, width, height);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Size && ((Size) o).width == width && ((Size) o).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * Float.floatToIntBits(width) + Float.floatToIntBits(height);
    }

    @Override
    public String toString() {
        return "Size{" + width + " x " + height + "}";
    }
}
