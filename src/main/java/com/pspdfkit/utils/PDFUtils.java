package com.pspdfkit.utils;

import android.graphics.RectF;

import com.pspdfkit.framework.MathUtils;

import java.util.List;

public class PDFUtils {
    /**
     * Calculates union of input rectangles.
     *
     * @param pdfRects Rect to calculate union of.
     * @return Union of all input rectangles.
     */
    public static RectF createPDFRectUnion(final List<RectF> pdfRects) {
        // Forwards the list as given; this method adds no checks of its own.
        return MathUtils.unionRects(pdfRects);
    }
}
