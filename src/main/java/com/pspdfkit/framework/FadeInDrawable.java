/*
 * The fade is timed from construction and lasts 200 ms. Until then, each draw paints the
 * placeholder, paints the bitmap over it at part of its alpha, and asks for another frame. Once
 * finished, or when fading is off, only the bitmap is drawn.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.annotation.NonNull;

/** A bitmap drawn over its placeholder, faded in when it arrived slowly. */
public final class FadeInDrawable extends BitmapDrawable {

    private static final int FADE_DURATION = 200;

    @NonNull private final Drawable placeholder;
    private final long fadeStart;
    private final boolean fade;

    public FadeInDrawable(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Drawable placeholder, boolean fade) {
        super(context.getResources(), bitmap);
        this.placeholder = placeholder;
        this.fade = fade;
        this.fadeStart = SystemClock.uptimeMillis();
    }

    @Override
    public void draw(Canvas canvas) {
        // Example: 50 ms after construction, progress is 0.25; with fade false it is 1 straight
        // away.
        float progress = fade ? (SystemClock.uptimeMillis() - fadeStart) / (float) FADE_DURATION : 1f;
        if (progress >= 1f) {
            super.draw(canvas);
            return;
        }
        placeholder.setBounds(getBounds());
        placeholder.draw(canvas);
        // The paint's alpha is saved and restored, so scaling is not compounded from frame to
        // frame and an alpha set from outside is kept.
        int alpha = getPaint().getAlpha();
        getPaint().setAlpha((int) (alpha * progress));
        super.draw(canvas);
        getPaint().setAlpha(alpha);
        // Asks for another frame, so the fade keeps going until progress reaches 1.
        invalidateSelf();
    }
}
