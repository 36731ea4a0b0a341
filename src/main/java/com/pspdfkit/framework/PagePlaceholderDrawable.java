/*
 * Fills its bounds with one solid colour while reporting a fixed intrinsic width and height, so a
 * view can size itself to a page before the page's render exists. Alpha and colour filter both go
 * to the single Paint used for drawing.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/** Stands for a page until its render is ready: the page's paper colour at the page's size. */
public class PagePlaceholderDrawable extends Drawable {

    protected final Paint paint = new Paint();
    private final int width;
    private final int height;

    public PagePlaceholderDrawable(@ColorInt int color, int width, int height) {
        paint.setColor(color);
        this.width = width;
        this.height = height;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Fills the current bounds, not width by height: the intrinsic size only guides layout.
        canvas.drawRect(getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reports OPAQUE independent of any alpha or colour filter given to the paint.
        return PixelFormat.OPAQUE;
    }
}
