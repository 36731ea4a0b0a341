package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.animation.DecelerateInterpolator;

/**
 * Animates zooming of a page layout: each frame scales the layout about a focus point, and the
 * layout finishes the zoom at the end. Also the range arithmetic the layouts share.
 */
public final class RangeUtils {

    private static final long DEFAULT_DURATION = 250;

    @NonNull private final ScrollableView view;
    @NonNull private final BasePageLayout layout;
    private ValueAnimator animator;

    public RangeUtils(@NonNull ScrollableView view, @NonNull BasePageLayout layout) {
        this.view = view;
        this.layout = layout;
    }

    /** Zooms from one zoom to another about the point x, y of the view. */
    public void animatePointZoom(final int x, final int y, final float fromZoom, final float toZoom) {
        animate(x, y, fromZoom, toZoom, DEFAULT_DURATION);
    }

    /** Zooms so that the target rect (view coordinates) fills the screen rect. */
    public void animateRectZoom(@NonNull RectF screen, @NonNull RectF target, float zoom, long duration) {
        float ratio = Math.min(screen.width() / target.width(), screen.height() / target.height());
        int x = map((int) screen.left, (int) screen.right, (int) target.left, (int) target.right);
        int y = map((int) screen.top, (int) screen.bottom, (int) target.top, (int) target.bottom);
        animate(x, y, zoom, zoom * ratio, duration);
    }

    private void animate(final int x, final int y, final float fromZoom, final float toZoom, long duration) {
        if (animator != null) {
            animator.cancel();
        }
        final float[] current = {fromZoom};
        animator = ValueAnimator.ofFloat(fromZoom, toZoom);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float zoom = (Float) animation.getAnimatedValue();
                layout.onScale(zoom / current[0], x, y);
                current[0] = zoom;
                view.invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (layout instanceof PageLayoutBase) {
                    ((PageLayoutBase) layout).finishZoom();
                }
                view.requestLayout();
            }
        });
        animator.start();
    }

    /** The middle of start..end, kept within min..max. */
    public static int getCenterInRange(int start, int end, int min, int max) {
        return MathUtils.clampInt((start + end) / 2, min, max);
    }

    /**
     * The point a zoom has to keep in place to take the range sourceStart..sourceEnd onto
     * targetStart..targetEnd; the middle of the target when the two are the same size.
     */
    public static int map(int targetStart, int targetEnd, int sourceStart, int sourceEnd) {
        float ratio = (targetEnd - targetStart) / (float) (sourceEnd - sourceStart);
        if (Math.abs(ratio - 1) < 0.0001f || sourceEnd == sourceStart) {
            return (targetStart + targetEnd) / 2;
        }
        return Math.round((targetStart - sourceStart * ratio) / (1 - ratio));
    }
}
