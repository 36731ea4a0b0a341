package com.pspdfkit.document.sharing;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.processor.PSPDFProcessor;
import com.pspdfkit.document.processor.PSPDFProcessorTask;
import com.pspdfkit.framework.FileNames;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Writes a document as a PDF into a cache directory and remembers a shareable URI for the most
 * recent result.
 */
public class DocumentSharingProcessor {

    @NonNull
    private final Context context;
    @NonNull
    private final File sharedFilesCacheDir;
    @Nullable
    private Uri shareUri;

    public DocumentSharingProcessor(@NonNull Context context) {
        this(context, new File(context.getCacheDir(), "share"));
    }

    /**
     * @param context             An {@link Context} instance.
     * @param sharedFilesCacheDir Cache directory where shared PDF documents will be stored.
     */
    public DocumentSharingProcessor(@NonNull Context context, @NonNull File sharedFilesCacheDir) {
        this.context = context;
        this.sharedFilesCacheDir = sharedFilesCacheDir;
    }

    /**
     * Prepares document for sharing.
     *
     * @param document           {@link PSPDFDocument} to be shared.
     * @param processorTask      Optional {@link PSPDFProcessorTask} to apply while processing the document.
     * @param customDocumentName Optional custom output document name. Will be used with .pdf
     *                           extension added to it.
     */
    @SuppressWarnings("ConstantConditions")
    public Observable<PSPDFProcessor.ProcessorProgress> prepareDocumentForSharing(@NonNull final PSPDFDocument document, @Nullable final PSPDFProcessorTask processorTask, @Nullable String customDocumentName) {
        // A null or empty custom name falls back to the generated name. ".pdf" is appended before
        // sanitizing, so the sanitized name includes the extension.
        String fileName = !TextUtils.isEmpty(customDocumentName) ? customDocumentName + ".pdf" : DocumentSharingManager.generateDocumentName(document) + ".pdf";
        fileName = FileNames.sanitizeFileName(fileName);

        File sharedDirectory = sharedFilesCacheDir;
        // The result is ignored; an existing directory is fine.
        sharedDirectory.mkdirs(); // Make sure this exists.
        final File shareFile = new File(sharedDirectory, fileName);
        // Removes a file left by an earlier share under the same name.
        shareFile.delete();

        // Get the URI from the sharing provider.
        shareUri = DocumentSharingProvider.getUriForFile(context, shareFile);

        // shareUri is already set before the returned Observable runs, so it points at the target
        // even if the file is not written yet.
        if (processorTask != null) {
            return PSPDFProcessor.processDocumentAsync(processorTask, shareFile);
        } else {
            // No processor task, just copy or serialize the document to the cache.

            // There is a special case where we can just use the existing file without processing:
            // If only 1 file URI is specified and the target filename matches the destination.
            final List<Uri> sources = document.getInternal().getUris();
            // The shortcut applies only to a single local file whose last path segment equals the
            // sanitized name. The URI then points at the source file, not into the cache
            // directory.
            if (sources != null && sources.size() == 1 && "file".equals(sources.get(0).getScheme()) &&
                    fileName.equals(sources.get(0).getLastPathSegment())) {
                // We can just use the file we already have.
                shareUri = DocumentSharingProvider.getUriForFile(context, new File(sources.get(0).getPath()));
                // Completes without emitting any progress.
                return Observable.empty(); // No progress emitted.
            }

            // Save the document asynchronously.
            return Observable.fromCallable(new Callable<PSPDFProcessor.ProcessorProgress>() {
                @Override
                public PSPDFProcessor.ProcessorProgress call() throws Exception {
                    // Runs only on subscription. Progress reports the page count as both current
                    // and total, meaning done.
                    document.getInternal().save(shareFile.getAbsolutePath(), document.getDefaultDocumentSaveOptions());
                    return new PSPDFProcessor.ProcessorProgress(document.getPageCount(), document.getPageCount());
                }
            });
        }
    }

    /**
     * Returns shareable URI for the last prepared document.
     *
     * @return Shareable URI for the last prepared document. This can be used in an {@link Intent#EXTRA_STREAM}.
     * This will be {@code null} if the document has not yet been prepared.
     */
    @Nullable
    public Uri getShareUri() {
        // Reflects the last prepare call, even if its Observable failed or was never subscribed.
        return shareUri;
    }
}
