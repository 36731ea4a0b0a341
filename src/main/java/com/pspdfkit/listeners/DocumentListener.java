package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PSPDFDocument;

/** What happens to the document a viewer shows: loading, saving, zooming, paging and taps. */
public interface DocumentListener {
    void onDocumentLoaded(@NonNull PSPDFDocument document);

    void onDocumentLoadFailed(Throwable exception);

    /** Whether the document may be saved now with these options. */
    boolean onDocumentSave(@NonNull PSPDFDocument document, @NonNull DocumentSaveOptions saveOptions);

    void onDocumentSaved(@NonNull PSPDFDocument document);

    void onDocumentSaveFailed(Throwable exception);

    void onDocumentZoomed(@NonNull PSPDFDocument document, int page, float scale);

    /** Whether the tap on the page was handled. */
    boolean onPageClick(@NonNull PSPDFDocument document, int pageIndex, @Nullable MotionEvent event, @Nullable PointF pagePosition,
                        @Nullable Annotation clickedAnnotation);

    /** Whether the tap outside the pages was handled. */
    boolean onDocumentClick();

    void onPageChanged(@NonNull PSPDFDocument document, int page);
}
