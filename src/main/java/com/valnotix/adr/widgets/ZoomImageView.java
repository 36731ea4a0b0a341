/*
 * Keeps one Matrix, reset to a centred fit whenever the size or drawable changes, and zoom, the
 * scale relative to that fit. Every touch goes to a scale detector, which post-multiplies clamped
 * factors around the pinch focus, and to a gesture detector, which pans and handles double taps.
 * Each change is applied with setImageMatrix.
 */
package com.valnotix.adr.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits the view and can be zoomed with two fingers (1x to 4x, around the fingers)
 * and moved with one; a double tap zooms to 2x there, or back to the fitted size.
 */
public class ZoomImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private float zoom = 1f;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that zoom times factor stays between 1 and MAX_ZOOM.
                // For example, at zoom 3 a factor of 2 is cut to 4/3.
                float factor = Math.max(1f / zoom, Math.min(MAX_ZOOM / zoom, detector.getScaleFactor()));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning only while zoomed keeps the fitted image in its centred place.
                if (zoom > 1f) {
                    // Scroll distances are the previous position minus the current one, so they
                    // are negated to move the image with the finger.
                    matrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(matrix);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1, even 3x or 4x reached by pinching, returns to the fit.
                if (zoom > 1f) {
                    fit();
                } else {
                    // Set rather than multiplied, because this branch runs only at zoom 1.
                    zoom = 2f;
                    matrix.postScale(2f, 2f, e.getX(), e.getY());
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /** Scales the image to fit the view, centred. */
    private void fit() {
        Drawable drawable = getDrawable();
        zoom = 1f;
        // Without a drawable, a laid-out width or a positive intrinsic width there is nothing to
        // scale. Zoom is still reset, and the previous matrix is kept.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        // The smaller ratio fits the whole image. For example, a 200x100 image in a 400x400 view
        // gets scale 2, and the translation below centres it with a vertical offset of 100.
        float scale = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2, (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Both detectors see every event, and returning true claims the whole gesture so that
        // later moves and the lift arrive here.
        return true;
    }
}
