package com.pspdfkit.ui.drawable;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * A drawable shown over a page, placed in PDF coordinates. The page tells it how PDF coordinates
 * map to the view before it is drawn.
 */
public abstract class PSPDFDrawable extends Drawable {
    public abstract void updatePDFToViewTransformation(@NonNull Matrix matrix);
}
