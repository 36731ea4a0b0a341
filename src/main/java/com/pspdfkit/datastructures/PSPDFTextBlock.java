package com.pspdfkit.datastructures;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.MathUtils;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A block of text within a page of a {@link PSPDFDocument}, optionally taken from the contents of an annotation.
 */
public final class PSPDFTextBlock implements Comparable<PSPDFTextBlock> {
    /**
     * The actual text string of the TextBlock.
     */
    @NonNull
    public final String text;

    /**
     * The number of the page this TextBlock lies in.
     */
    @IntRange(from = 0)
    public final int pageNumber;

    /**
     * The range the block spans from the start of {@link PSPDFDocument#getPageText(int)} to the end of this TextBlock.
     */
    @NonNull
    public final Range range;

    /**
     * List of available page coordinates.
     */
    @NonNull
    public final List<RectF> pageRects;

    /**
     * This is null for blocks built from page text. When set, range indexes into the annotation's
     * contents rather than into the page text.
     */
    @Nullable
    public final Annotation annotation;

    /**
     * This factory method can be used to create a PSPDFTextBlock from a page.
     * <br><b>NOTE:</b> This is usually an expensive method and should be called from a background thread.
     *
     * @param document   The document containing the page.
     * @param pageNumber The page in which we'd like to find the textblock.
     * @param range      A range that points out the start and length of the text.
     * @return A fully initialized PSPDFTextBlock representing the protion of the page's text in the defined range.
     */
    public static PSPDFTextBlock create(@NonNull PSPDFDocument document, @IntRange(from = 0) int pageNumber, @NonNull Range range) {
        // Only the upper bound is checked here. A negative pageNumber makes getPageTextRects throw
        // IllegalArgumentException on the next step.
        if(pageNumber >= document.getPageCount()) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "pageNumber %d exceeds document page count of %d.", pageNumber, document.getPageCount()));
        }

        // If the range has no text rects, this returns an empty list, and the constructor then
        // rejects it.
        List<RectF> pageRects = document.getPageTextRects(pageNumber, range.getStartPosition(), range.getLength());
        String blockText = document.getPageText(pageNumber, range.getStartPosition(), range.getLength());

        return new PSPDFTextBlock(blockText, pageNumber, range, pageRects, null);
    }

    /**
     * This factory method can be used to create a PSPDFTextBlock from the contents of an annotation.
     * It is important to note that the range param has to point inside the {@link Annotation#getContents()} AND
     * that the contents of the annotation must be set since otherwise the TextBlock would have no content.
     * <br><b>NOTE:</b> This is usually an expensive method and should be called from a background thread.
     *
     * @param document The document which contains the annotation.
     * @param annotation The annotation to retrieve the TextBlock from.
     * @param range The range within the contents pointing at our desired TextBlock.
     * @return A fully initialized PSPDFTextBlock representing the protion of the annotation's text in the defined range.
     */
    public static PSPDFTextBlock create(@NonNull PSPDFDocument document, @NonNull Annotation annotation, @NonNull Range range) {
        if(!annotation.isAttached() || annotation.getPageNumber() < 0) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "annotation is not attached to the document: %s", annotation));
        }

        if(annotation.getPageNumber() >= document.getPageCount()) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "annotation pageNumber %d exceeds document page count of %d.", annotation.getPageNumber(), document.getPageCount()));
        }

        if(annotation.getContents() == null) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "annotation has empty contents: %s", annotation));
        }

        // The annotation's bounding box is the only rect, so this list always has exactly one
        // entry.
        List<RectF> pageRects = Collections.singletonList(annotation.getBoundingBox());
        // The range must lie within the contents, or substring throws
        // StringIndexOutOfBoundsException.
        String blockText = annotation.getContents().substring(range.getStartPosition(), range.getEndPosition());

        return new PSPDFTextBlock(blockText, annotation.getPageNumber(), range, pageRects, annotation);
    }

    private PSPDFTextBlock(@NonNull String text, int pageNumber, @NonNull Range range, @NonNull List<RectF> pageRects,
                           @Nullable Annotation annotation) {
        // Every block needs at least one rect, because compareTo takes the union of pageRects.
        if (pageRects.size() == 0) {
            throw new IllegalArgumentException("Provided pageRects list is empty. Cant't create a PSPDFTextBlock without at least one rect.");
        }

        this.text = text;
        this.pageNumber = pageNumber;
        this.range = range;
        // A read-only view, so the public field cannot be used to change the rects.
        this.pageRects = Collections.unmodifiableList(pageRects);
        this.annotation = annotation;
    }

    /**
     * Blocks are ordered by page first. If either block is annotation-backed, they are then
     * ordered by geometry; otherwise by text start offset.
     */
    @Override
    public final int compareTo(@NonNull PSPDFTextBlock another) {
        if (another.pageNumber != pageNumber) {
            // For example, page 2 compared with page 5 returns -3, so the earlier page sorts
            // first.
            return pageNumber - another.pageNumber;
        }
        if ((annotation != null) || (another.annotation != null)) {
            // If at least one of the TextBlocks is backed by an annotation, then resort to compare based on geometry.
            RectF thisRect = MathUtils.unionRects(pageRects);
            RectF otherRect = MathUtils.unionRects(another.pageRects);
            if ((otherRect.bottom > thisRect.top) || (thisRect.bottom > otherRect.top)) {
                // The cast truncates toward zero, so tops less than one unit apart (for example, a
                // difference of 0.6) compare as equal.
                return (int) (otherRect.top - thisRect.top);
            } else {
                return (int) (thisRect.left - otherRect.left);
            }
        }
        // For example, start offsets 40 and 12 return 28, so the block that starts earlier sorts
        // first.
        return range.getStartPosition() - another.range.getStartPosition();
    }

    @Override
    public final String toString() {
        return "PSPDFTextBlock{" +
                "text='" + text + '\'' +
                ", pageNumber=" + pageNumber +
                ", range=" + range +
                ", pageRects=" + pageRects +
                '}';
    }
}
