/*
 * Draws a 270° arc whose start angle turns with ring.progressRotation. A repeating one-second
 * linear ValueAnimator drives that rotation from 0 to 1 while started, invalidating the drawable
 * and its parent view on every frame. start and stop only run and cancel the animator; draw reads
 * the ring's width and first colour each time, so a change to ring shows on the next frame.
 */
package com.pspdfkit.framework;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.LinearInterpolator;

/** A turning arc that shows work in progress, sized to the view that shows it. */
public final class ProgressDrawable extends Drawable implements Animatable {

    /** The arc: its width (a negative width is a tenth of the drawable's size), colours and turn. */
    public static final class Ring {
        /**
         * -1 makes draw take the width from the bounds; a positive value is used as pixels.
         */
        public float ringWidth = -1;
        /** The turn of the arc, from 0 to 1. */
        public float progressRotation;
        /**
         * setColorSchemeColors ignores an empty array, so draw's colors[0] has an entry to read.
         */
        @NonNull int[] colors = {0xFF000000};

        public void setColorSchemeColors(@NonNull int[] colors) {
            if (colors.length > 0) {
                this.colors = colors;
            }
        }
    }

    @NonNull public final Ring ring = new Ring();
    @NonNull private final View parent;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final int size;

    public ProgressDrawable(@NonNull Context context, @NonNull View parent) {
        this.parent = parent;
        // 40 dp is both the intrinsic width and height.
        this.size = ViewUtils.dpToPx(context, 40);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ring.progressRotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
                ProgressDrawable.this.parent.invalidate();
            }
        });
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Bounds 120 × 100 with ringWidth -1 give a stroke of 100 / 10 = 10 px.
        float width = ring.ringWidth > 0 ? ring.ringWidth : Math.min(bounds.width(), bounds.height()) / 10f;
        paint.setStrokeWidth(width);
        paint.setColor(ring.colors[0]);
        RectF arc = new RectF(bounds);
        // The stroke is centred on the oval, so insetting by a full width keeps it inside the
        // bounds.
        arc.inset(width, width);
        // At rotation 0 the arc starts at 12 o'clock (-90°), at 0.25 at 3 o'clock; the 270° sweep
        // leaves a quarter gap.
        canvas.drawArc(arc, ring.progressRotation * 360f - 90f, 270f, false, paint);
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
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        // cancel leaves progressRotation at its last value, so the arc stays where it stopped.
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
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
        return PixelFormat.TRANSLUCENT;
    }
}
