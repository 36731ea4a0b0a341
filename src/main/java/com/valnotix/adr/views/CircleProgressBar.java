/*
 * Draws a light grey full ring as the track and, over it, an arc starting at the top whose sweep
 * is the progress percentage of 360 degrees. setColor and setProgress change the paint or the
 * value and then invalidate, so that onDraw runs again.
 */
package com.valnotix.adr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the progress, 0 to 100, in the given colour. */
public class CircleProgressBar extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Eight density-independent pixels, converted to pixels so the ring is equally thick at
        // every screen density.
        float width = 8 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(width);
        trackPaint.setColor(Color.LTGRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(width);
        progressPaint.setColor(Color.DKGRAY);
    }

    /** The colour as six hex digits, with or without a leading '#'. */
    public void setColor(String color) {
        // An unparseable string makes Color.parseColor throw IllegalArgumentException.
        progressPaint.setColor(Color.parseColor(color.startsWith("#") ? color : "#" + color));
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0, and the sweep never passes a
        // full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval's edge, so insetting by half its width keeps the whole
        // stroke inside the view.
        float inset = progressPaint.getStrokeWidth() / 2;
        // The smaller side keeps the ring circular in a non-square view, anchored at the top-left.
        float size = Math.min(getWidth(), getHeight());
        oval.set(inset, inset, size - inset, size - inset);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // -90 starts the arc at twelve o'clock. For example, progress 25 sweeps 90 degrees, a
        // quarter ring.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, progressPaint);
    }
}
