package com.pspdfkit.framework;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Sizes for renders that a canvas can draw, and rects kept within bounds. */
public final class RectBounds {

    /** The largest side of a bitmap the viewer renders. */
    private static final int MAX_RENDER_SIZE = 4096;

    private RectBounds() {
    }

    /** The width to render: at most maxWidth (when not -1), the visible width and the render limit. */
    public static int getRenderWidth(int width, int maxWidth, @Nullable Rect visible) {
        return clamp(width, maxWidth, visible == null ? -1 : visible.width());
    }

    public static int getRenderHeight(int height, int maxHeight, @Nullable Rect visible) {
        return clamp(height, maxHeight, visible == null ? -1 : visible.height());
    }

    /** A padded render width: at most maxWidth (when not -1), but never less than the visible width. */
    public static int clampWidth(int width, int maxWidth, @NonNull Rect visible) {
        return Math.max(visible.width(), clamp(width, maxWidth, -1));
    }

    public static int clampHeight(int height, int maxHeight, @NonNull Rect visible) {
        return Math.max(visible.height(), clamp(height, maxHeight, -1));
    }

    private static int clamp(int size, int max, int visible) {
        int result = Math.max(0, Math.min(size, MAX_RENDER_SIZE));
        if (max > 0) {
            result = Math.min(result, max);
        }
        if (visible > 0) {
            result = Math.min(result, Math.max(visible, 1));
        }
        return result;
    }

    /** Moves the rect into the bounds as far as it fits; a rect larger than the bounds is centred. */
    public static void constrain(@NonNull RectF rect, @NonNull RectF bounds) {
        float dx = rect.width() > bounds.width() ? bounds.centerX() - rect.centerX()
                : Math.max(0, bounds.left - rect.left) + Math.min(0, bounds.right - rect.right);
        float dy = rect.height() > bounds.height() ? bounds.centerY() - rect.centerY()
                : Math.max(0, bounds.top - rect.top) + Math.min(0, bounds.bottom - rect.bottom);
        rect.offset(dx, dy);
    }
}
