package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;

/**
 * A rect on a page, both in PDF coordinates and on screen; each is brought up to date from the
 * other with the page's PDF-to-view matrix. Rects sort in reading order: top to bottom, then left
 * to right on screen.
 */
public final class PageRect implements Comparable<PageRect> {

    @NonNull private final RectF pageRect;
    @NonNull private final RectF screenRect = new RectF();

    public PageRect(@NonNull RectF pageRect) {
        this.pageRect = new RectF(pageRect);
    }

    @NonNull
    public RectF getPageRect() {
        return pageRect;
    }

    @NonNull
    public RectF getScreenRect() {
        return screenRect;
    }

    /** Sets the screen rect from the page rect. */
    public void updateScreenRect(@NonNull Matrix pdfToViewMatrix) {
        pdfToViewMatrix.mapRect(screenRect, pageRect);
    }

    /** Sets the page rect from the screen rect. */
    public void updatePageRect(@NonNull Matrix pdfToViewMatrix) {
        Matrix inverse = new Matrix();
        pdfToViewMatrix.invert(inverse);
        inverse.mapRect(pageRect, screenRect);
        // PDF rects keep their top above their bottom
        float top = Math.max(pageRect.top, pageRect.bottom);
        float bottom = Math.min(pageRect.top, pageRect.bottom);
        pageRect.top = top;
        pageRect.bottom = bottom;
    }

    @Override
    public int compareTo(@NonNull PageRect other) {
        if (screenRect.top != other.screenRect.top) {
            return Float.compare(screenRect.top, other.screenRect.top);
        }
        return Float.compare(screenRect.left, other.screenRect.left);
    }
}
