package com.pspdfkit.ui;

import android.graphics.RectF;
import android.support.annotation.IntRange;

/**
 * Provides an interface to change the position and zoom of the current document.
 */
public interface PSPDFDocumentInteractions {
    /**
     * Jumps to a specific page of the document.
     *
     * @param page page to jump to.
     */
    void setPage(@IntRange(from = 0) int page);

    /**
     * Jumps to a specific page of the document.
     *
     * @param page page to jump to.
     * @param animated if you want to animate the change.
     */
    void setPage(@IntRange(from = 0) int page, boolean animated);

    /**
     * Zooms to a specific zoom level.
     *
     * @param page the page to zoom on. (zero-based index)
     * @param topLeftX the (relative) page-coordinate where to stop zooming.
     * @param topLeftY the (relative) page-coordinate where to stop zooming.
     * @param maxZoomFactor the maximum zoom level to zoom to. (1.0f is real size)
     * @param durationMilliseconds the duration how long the animation takes.
     */
    void zoomTo(int page, int topLeftX, int topLeftY, float maxZoomFactor, long durationMilliseconds);

    /**
     * Zooms a specified factor with respect to the current zoom level.
     *
     * @param page the page to zoom on. (zero-based index)
     * @param topLeftX the (relative) page-coordinate where to stop zooming.
     * @param topLeftY the (relative) page-coordinate where to stop zooming.
     * @param zoomBy the amount by which the zoom level will be changed. (e.g. 1.5f zooms 50% closer)
     * @param durationMilliseconds the duration how long the animation takes.
     */
    void zoomBy(int page, int topLeftX, int topLeftY, float zoomBy, long durationMilliseconds);

    /**
     * Zooms onto a specific rectangle on the page.
     *
     * @param area the rectangle of the screen/document to zoom to.
     * @param page the page to zoom on. (zero-based index)
     * @param durationMilliseconds the duration how long the animation takes.
     */
    void zoomTo(RectF area, int page, long durationMilliseconds);
}
