/*
 * Draws one dot whose size follows the bounds, not the 24 dp intrinsic size: a filled circle and a
 * stroked circle of the same radius, centred in the bounds. Alpha applies to both paints, but a
 * colour filter reaches only the ring.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/** A menu icon for the colour picker: a dot of the current colour in a ring of the icon colour. */
public final class ColorPickerIcon extends Drawable {
    @NonNull private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;

    public ColorPickerIcon(@NonNull Context context, @ColorInt int iconColor, @ColorInt int color) {
        size = ViewUtils.dpToPx(context, 24);
        fill.setColor(color);
        ring.setColor(iconColor);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(ViewUtils.dpToPx(context, 2));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // A stroke is centred on the radius, so subtracting the whole stroke width keeps the ring
        // inside the bounds. Example: 48 px bounds and a 4 px stroke give a radius of 20, with the
        // ring's outer edge at 22.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - ring.getStrokeWidth();
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, fill);
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, ring);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        fill.setAlpha(alpha);
        ring.setAlpha(alpha);
    }

    /**
     * Only the ring is filtered, so tinting the icon leaves the dot in the colour it shows.
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Anti-aliased circles leave the corners of the bounds uncovered, so the icon is never
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
