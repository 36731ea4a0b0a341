package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessorTask;

/** Shares documents and text with other apps. */
public final class DocumentSharingManager {
    private DocumentSharingManager() {
    }

    /** Offers the text to the apps that take plain text. */
    public static void shareText(@NonNull Context context, @Nullable String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Shares the whole document with its annotations. */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull Context context, @NonNull PSPDFDocument document, @NonNull ShareAction shareAction) {
        DocumentSharingController controller = new DocumentSharingController(context, shareAction);
        controller.startSharing(document, null, null);
        return controller;
    }

    /** Shares the pages the options name, their annotations handled as they say. */
    @NonNull
    public static DocumentSharingController shareDocument(@NonNull Context context, @NonNull PSPDFDocument document,
                                                          @NonNull ShareAction shareAction, @NonNull SharingOptions options) {
        DocumentSharingController controller = new DocumentSharingController(context, shareAction);
        controller.startSharing(document, new PSPDFProcessorTask(document, options.pages, options.annotationProcessingMode), options.documentName);
        return controller;
    }

    /** The document's title, or its file name when it has none. */
    @NonNull
    public static String generateDocumentName(@NonNull PSPDFDocument document) {
        String title = document.getMetadata().getTitle();
        return !TextUtils.isEmpty(title) ? title : document.getInternal().j;
    }
}
