package com.pspdfkit.document.sharing;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.processor.PSPDFProcessorTask;

import java.util.ArrayList;
import java.util.List;

/** The choices of the sharing dialog: pages, annotation handling and the shared file's name. */
public final class SharingOptions {
    @NonNull final PSPDFProcessorTask.AnnotationProcessingMode annotationProcessingMode;
    @NonNull final List<Range> pages;
    @Nullable final String documentName;

    public SharingOptions(@NonNull PSPDFProcessorTask.AnnotationProcessingMode annotationProcessingMode,
                          @NonNull List<Range> pages, @Nullable String documentName) {
        this.annotationProcessingMode = annotationProcessingMode;
        this.pages = pages;
        this.documentName = documentName;
    }

    /**
     * Reads page numbers as the user types them, 1-based and comma separated, each a number or a
     * "from-to" span: "1-3, 5" gives the 0-based ranges (0, 3) and (4, 1). Anything that is not
     * such a list, or names a page outside 1..pageCount, gives an empty list.
     */
    @NonNull
    public static List<Range> parsePageRange(@NonNull String text, int pageCount) {
        List<Range> ranges = new ArrayList<>();
        if (text.trim().isEmpty()) {
            return ranges;
        }
        for (String part : text.split(",")) {
            String[] bounds = part.trim().split("\\s*-\\s*", -1);
            int from;
            int to;
            try {
                from = Integer.parseInt(bounds[0].trim());
                to = bounds.length == 2 ? Integer.parseInt(bounds[1].trim()) : from;
            } catch (NumberFormatException e) {
                return new ArrayList<>();
            }
            if (bounds.length > 2 || from < 1 || to < from || to > pageCount) {
                return new ArrayList<>();
            }
            ranges.add(new Range(from - 1, to - from + 1));
        }
        return ranges;
    }
}
