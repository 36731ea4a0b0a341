package com.pspdfkit.document.processor;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.datastructures.Range;
import com.pspdfkit.document.PSPDFDocument;

import java.util.HashSet;
import java.util.List;

/** What to write of a document: which pages, and what becomes of their annotations. */
public final class PSPDFProcessorTask {

    public enum AnnotationProcessingMode {
        /** Annotations stay editable. */
        KEEP,
        /** Annotations are drawn into the page content. */
        FLATTEN,
        /** Annotations are left out. */
        DELETE
    }

    @NonNull final PSPDFDocument document;
    @Nullable final List<Range> pages;
    @NonNull final AnnotationProcessingMode annotationProcessingMode;

    /** The pages are 0-based ranges; null keeps every page. */
    public PSPDFProcessorTask(@NonNull PSPDFDocument document, @Nullable List<Range> pages,
                              @NonNull AnnotationProcessingMode annotationProcessingMode) {
        this.document = document;
        this.pages = pages;
        this.annotationProcessingMode = annotationProcessingMode;
    }

    /** The page indexes the task keeps. */
    @NonNull
    HashSet<Integer> getPageIndexes() {
        HashSet<Integer> indexes = new HashSet<>();
        int pageCount = document.getPageCount();
        if (pages == null) {
            for (int i = 0; i < pageCount; i++) {
                indexes.add(i);
            }
        } else {
            for (Range range : pages) {
                for (int i = range.getStartPosition(); i < range.getEndPosition() && i < pageCount; i++) {
                    indexes.add(i);
                }
            }
        }
        return indexes;
    }
}
