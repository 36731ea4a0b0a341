package com.pspdfkit.document.search;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.datastructures.PSPDFTextBlock;
import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PSPDFDocument;

/**
 * A match of a text search: where it is, and a snippet of the text around it. Results sort by
 * page, then by position on the page.
 */
public final class PSPDFSearchResult implements Comparable<PSPDFSearchResult> {

    public final int pageNumber;
    @NonNull public final PSPDFTextBlock textBlock;
    /** The match with up to snippetLength characters of the text around it, on one line. */
    @NonNull public final String snippet;
    /** The annotation whose text matched, or null for page text. */
    @Nullable public final Annotation annotation;

    private PSPDFSearchResult(int pageNumber, @NonNull PSPDFTextBlock textBlock, @NonNull String snippet, @Nullable Annotation annotation) {
        this.pageNumber = pageNumber;
        this.textBlock = textBlock;
        this.snippet = snippet;
        this.annotation = annotation;
    }

    @NonNull
    public static PSPDFSearchResult create(@NonNull PSPDFDocument document, int pageNumber, @NonNull Range range, int snippetLength) {
        return new PSPDFSearchResult(pageNumber, PSPDFTextBlock.create(document, pageNumber, range),
                snippet(document.getPageText(pageNumber), range, snippetLength), null);
    }

    @NonNull
    public static PSPDFSearchResult create(@NonNull PSPDFDocument document, @NonNull Annotation annotation, @NonNull Range range, int snippetLength) {
        return new PSPDFSearchResult(annotation.getPageNumber(), PSPDFTextBlock.create(document, annotation, range),
                snippet(annotation.getContents(), range, snippetLength), annotation);
    }

    private static String snippet(String text, Range range, int snippetLength) {
        int around = Math.max(0, (snippetLength - range.getLength()) / 2);
        int start = Math.max(0, range.getStartPosition() - around);
        int end = Math.min(text.length(), range.getEndPosition() + around);
        return text.substring(start, end).replaceAll("\\s+", " ").trim();
    }

    @Override
    public int compareTo(@NonNull PSPDFSearchResult other) {
        if (pageNumber != other.pageNumber) {
            return pageNumber < other.pageNumber ? -1 : 1;
        }
        return Integer.compare(textBlock.range.getStartPosition(), other.textBlock.range.getStartPosition());
    }
}
