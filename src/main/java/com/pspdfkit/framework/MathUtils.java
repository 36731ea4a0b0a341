package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

public final class MathUtils {

    /**
     * If low is greater than high, the result is low. For example, clampInt(15, 0, 10) gives 10.
     */
    public static int clampInt(final int value, final int low, final int high) {
        return Math.max(low, Math.min(value, high));
    }

    public static float clampFloat(final float value, final float low, final float high) {
        return Math.max(low, Math.min(value, high));
    }

    /**
     * Both ends are inclusive, and the lower bound is fixed at 0.
     */
    public static boolean isInRange(final float value, final float max) {
        return value >= 0.0f && value <= max;
    }

    /**
     * Returns a rectangle that represents the union of all rects inside the rects collection.
     *
     * @throws IllegalArgumentException If collection is empty.
     */
    @NonNull
    public static RectF unionRects(@NonNull final List<RectF> rects) {
        if (rects.isEmpty()) {
            throw new IllegalArgumentException("List of rects may not be empty.");
        }

        // The first rect is copied as given, even if degenerate. The caller's list is not changed.
        final RectF unionRect = new RectF(rects.get(0));
        for (int i = 1; i < rects.size(); i++) {
            final RectF nextRect = rects.get(i);
            // Valid means left < right and bottom < top, so y grows upward. For example,
            // {l0,t10,r5,b0} and {l3,t20,r8,b2} give {l0,t20,r8,b0}.
            if (nextRect.left < nextRect.right && nextRect.bottom < nextRect.top) {
                // Rects with "left >= right" or "bottom >= top" are ignored.
                if (unionRect.left < unionRect.right && unionRect.bottom < unionRect.top) {
                    unionRect.left = Math.min(unionRect.left, nextRect.left);
                    unionRect.top = Math.max(unionRect.top, nextRect.top);
                    unionRect.right = Math.max(unionRect.right, nextRect.right);
                    unionRect.bottom = Math.min(unionRect.bottom, nextRect.bottom);
                } else {
                    // A degenerate union so far is replaced by the next rect.
                    unionRect.left = nextRect.left;
                    unionRect.top = nextRect.top;
                    unionRect.right = nextRect.right;
                    unionRect.bottom = nextRect.bottom;
                }
            }
        }

        return unionRect;
    }
}
