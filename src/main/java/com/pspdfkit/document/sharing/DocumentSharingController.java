/*
 * Runs one share. startSharing subscribes to the sharing processor's preparation of the document
 * on an I/O scheduler and observes the results on the main thread. Progress values are ignored. On
 * completion the controller asks the processor for the share URI and opens a chooser with an
 * intent built from the ShareAction. The subscription field is the shared state: it is non-null
 * only while preparation runs, and both callbacks and cancelSharing clear it.
 */
package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.framework.GlobalState;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/** One share in progress: the document is written for sharing, then handed to another app. */
public final class DocumentSharingController {
    @NonNull private final Context context;
    @NonNull private final ShareAction shareAction;
    /**
     * Each controller owns its own processor, which supplies the share URI once preparation has
     * completed.
     */
    @NonNull private final DocumentSharingProcessor processor;
    @Nullable private Subscription subscription;

    DocumentSharingController(@NonNull Context context, @NonNull ShareAction shareAction) {
        this.context = context;
        this.shareAction = shareAction;
        this.processor = new DocumentSharingProcessor(context);
    }

    void startSharing(@NonNull PSPDFDocument document, @Nullable PSPDFProcessorTask task, @Nullable String documentName) {
        subscription = processor.prepareDocumentForSharing(document, task, documentName)
                .subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(5))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PSPDFProcessor.ProcessorProgress>() {
                    @Override
                    public void call(PSPDFProcessor.ProcessorProgress progress) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error ends the share without launching anything. Only the
                        // subscription is cleared, so a later cancelSharing does nothing.
                        subscription = null;
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        subscription = null;
                        // A null URI means there is nothing to hand over, and no chooser appears.
                        Uri uri = processor.getShareUri();
                        if (uri != null) {
                            // FLAG_ACTIVITY_NEW_TASK allows starting the chooser from a context
                            // that is not an Activity.
                            context.startActivity(Intent.createChooser(createIntent(uri), null)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    }
                });
    }

    @NonNull
    private Intent createIntent(@NonNull Uri uri) {
        Intent intent = new Intent(shareAction.intentAction);
        // SEND puts the URI into EXTRA_STREAM next to the type. VIEW uses setDataAndType, because
        // setting the data and the type separately would clear whichever was set first.
        if (shareAction == ShareAction.SEND) {
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setDataAndType(uri, "application/pdf");
        }
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /** Stops writing the document; nothing is shared. */
    public void cancelSharing() {
        // The null check makes repeated calls, and calls made after completion or error, do
        // nothing.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }
}
