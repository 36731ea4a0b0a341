/*
 * Highlight markup built from plain rects or from text blocks, which rectsOf flattens into the
 * rect list that TextMarkupAnnotation stores.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.PSPDFTextBlock;

import java.util.ArrayList;
import java.util.List;

/** Highlights text, like a marker pen. */
public class HighlightAnnotation extends TextMarkupAnnotation {

    public HighlightAnnotation(int pageNumber, @NonNull List<?> rectsOrTextBlocks) {
        super(pageNumber, rectsOf(rectsOrTextBlocks));
    }

    public HighlightAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    /** The rects of the given rects, or of the given text blocks. */
    private static List<RectF> rectsOf(List<?> items) {
        // Order is kept: one text block with two page rects followed by one RectF gives three
        // rects, and an item of any other type fails the RectF cast.
        List<RectF> rects = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof PSPDFTextBlock) {
                rects.addAll(((PSPDFTextBlock) item).pageRects);
            } else {
                rects.add((RectF) item);
            }
        }
        return rects;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.HIGHLIGHT;
    }
}
