/*
 * Colours are fixed when the view is made. A tap sets the selected index, outlines that block in
 * dark grey and reports its colour to the listener. Drawing and hit testing both divide the view's
 * actual width evenly by the colour count, so blocks stretch to whatever width layout gives, while
 * onMeasure only asks for one block width per colour.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

/** A row of colour blocks (circles or squares); tapping one picks its colour. */
public final class ColorPickerView extends View {

    public interface OnColorPickedListener {
        void onColorPicked(@ColorInt int color);
    }

    @NonNull private final int[] colors;
    private final boolean circles;
    @NonNull private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int blockWidth;
    /**
     * -1 means nothing is selected; no block index matches it in onDraw.
     */
    private int selectedIndex = -1;
    @Nullable private OnColorPickedListener listener;

    public ColorPickerView(@NonNull Context context, @NonNull int[] colors, boolean circles) {
        super(context);
        this.colors = colors;
        this.circles = circles;
        this.blockWidth = ViewUtils.dpToPx(context, 40);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(ViewUtils.dpToPx(context, 2));
        borderPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorPickedListener(@Nullable OnColorPickedListener listener) {
        this.listener = listener;
    }

    /** Width of one colour block, in pixels. */
    public void setBlockWidthDimension(int width) {
        // Widths of zero or less, and the current width, are ignored; only a real change triggers
        // a new layout.
        if (width > 0 && width != blockWidth) {
            blockWidth = width;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = colors.length * blockWidth;
        // Squares fill an exact width from the parent; circles keep asking for one block per
        // colour.
        if (!circles && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // Circles are as tall as one block; squares are a fixed 40 dp tall.
        setMeasuredDimension(width, circles ? blockWidth : ViewUtils.dpToPx(getContext(), 40));
    }

    private float blockSize() {
        // With no colours this gives 0, which makes a touch compute index -1 instead of dividing
        // by zero.
        return colors.length == 0 ? 0 : getWidth() / (float) colors.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = blockSize();
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float left = i * size;
            if (circles) {
                // 80% of half the smaller of block width and height leaves gaps between circles.
                // For example, 5 colours over 400 px at 80 px tall give size 80 and radius 32.
                float radius = Math.min(size, getHeight()) / 2 * 0.8f;
                canvas.drawCircle(left + size / 2, getHeight() / 2f, radius, paint);
                if (i == selectedIndex) {
                    canvas.drawCircle(left + size / 2, getHeight() / 2f, radius, borderPaint);
                }
            } else {
                canvas.drawRect(left, 0, left + size, getHeight(), paint);
                if (i == selectedIndex) {
                    canvas.drawRect(left, 0, left + size, getHeight(), borderPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The down is claimed so that the matching up is delivered to this view.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float size = blockSize();
            // Example: size 80 and x = 250 give index 3; x past the last block gives an index of
            // at least colors.length, which is not used.
            int index = size > 0 ? (int) (event.getX() / size) : -1;
            if (index >= 0 && index < colors.length) {
                selectedIndex = index;
                invalidate();
                if (listener != null) {
                    listener.onColorPicked(colors[index]);
                }
                return true;
            }
        }
        // Other actions, and ups outside every block, get View's default handling.
        return super.onTouchEvent(event);
    }
}
