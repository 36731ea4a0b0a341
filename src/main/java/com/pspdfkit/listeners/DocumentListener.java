package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;

/** What happens to the document a viewer shows: loading, saving, zooming, paging and taps. */
/** Each method does nothing unless a listener overrides it: saving is allowed, taps are not handled. */
public interface DocumentListener {
    default void onDocumentLoaded(@NonNull PSPDFDocument document) {
    }

    default void onDocumentLoadFailed(Throwable exception) {
    }

    /** Whether the document may be saved now with these options. */
    default boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return true;
    }

    default void onDocumentSaved(@NonNull PSPDFDocument document) {
    }

    default void onDocumentSaveFailed(Throwable exception) {
    }

    default void onDocumentZoomed(@NonNull PSPDFDocument document, int page, float scale) {
    }

    /** Whether the tap on the page was handled. */
    default boolean onPageClick(@NonNull PSPDFDocument document, int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition,
                                 @Nullable Annotation clickedAnnotation) {
        return false;
    }

    /** Whether the tap outside the pages was handled. */
    default boolean onDocumentClick() {
        return false;
    }

    default void onPageChanged(@NonNull PSPDFDocument document, int page) {
    }
}
