/*
 * Draws the parent placeholder first, then translucent squares over it in a checkerboard eight
 * columns wide, then strokes the border paint around the bounds on top.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * A page placeholder for thumbnails: the paper colour with a faint checker pattern, so that an
 * empty page still shows, inside a border drawn with the given paint.
 */
public final class BorderedCheckeredDrawable extends PagePlaceholderDrawable {

    private static final int SQUARES = 8;
    private final Paint borderPaint;
    private final Paint checkerPaint = new Paint();

    public BorderedCheckeredDrawable(@ColorInt int color, int width, int height, @NonNull Paint borderPaint) {
        super(color, width, height);
        this.borderPaint = borderPaint;
        // Doubling the channel sum and comparing it with 3 × 255 tests whether the average channel
        // is above 127.5. White gives 1530, so black squares; (60, 60, 60) gives 360, so white
        // squares. Both use alpha 0x14, which is 20 of 255.
        checkerPaint.setColor(((Color.red(color) + Color.green(color) + Color.blue(color)) * 2 > 3 * 255 ? 0x000000 : 0xffffff) | 0x14000000);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        // For example, a width of 160 gives 20 px squares; the floor of 1 keeps the row loop
        // finite when the bounds are very narrow.
        float size = Math.max(1, getBounds().width() / (float) SQUARES);
        for (int row = 0; row * size < getBounds().height(); row++) {
            // Odd rows start at column 1, which shifts them by one square and forms the
            // checkerboard.
            for (int column = row % 2; column < SQUARES; column += 2) {
                float left = getBounds().left + column * size;
                float top = getBounds().top + row * size;
                // The last row is cut at the bottom edge, so it never draws past the bounds.
                canvas.drawRect(left, top, left + size, Math.min(top + size, getBounds().bottom), checkerPaint);
            }
        }
        canvas.drawRect(getBounds(), borderPaint);
    }
}
