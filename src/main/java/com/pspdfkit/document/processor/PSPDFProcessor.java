/*
 * Writes a new PDF from a processor task. processDocumentAsync returns an Observable that does
 * nothing until it is subscribed to. It then exports the task's pages from the source document's
 * native handle to the output file. Unless annotations are kept, it reopens that file, flattens or
 * deletes its annotations, and saves it in place. It emits only one progress value, and that value
 * reports the run as finished.
 */
package com.pspdfkit.document.processor;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.DocumentSource;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.framework.jni.Annotation;
import com.pspdfkit.framework.jni.AnnotationManager;
import com.pspdfkit.framework.jni.Document;
import com.pspdfkit.framework.jni.DocumentEditor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

import rx.Observable;

/** Writes new PDF files from documents, as a processor task describes. */
public final class PSPDFProcessor {

    /** How far a processing run has come, in pages. */
    public static final class ProcessorProgress {
        public final int pagesProcessed;
        public final int totalPages;

        public ProcessorProgress(int pagesProcessed, int totalPages) {
            this.pagesProcessed = pagesProcessed;
            this.totalPages = totalPages;
        }
    }

    private PSPDFProcessor() {
    }

    /** Writes the task's pages to the file when subscribed to, then reports them all processed. */
    @NonNull
    public static Observable<ProcessorProgress> processDocumentAsync(@NonNull final PSPDFProcessorTask task, @NonNull final File outputFile) {
        // fromCallable runs the call on the subscriber's scheduler, emits its one result and
        // completes. Any exception thrown inside reaches the subscriber as onError.
        return Observable.fromCallable(new Callable<ProcessorProgress>() {
            @Override
            public ProcessorProgress call() throws Exception {
                InternalDocument source = task.document.getInternal();
                // A set, so a page named by overlapping ranges is written only once, and the count
                // below is of distinct pages.
                java.util.HashSet<Integer> pages = task.getPageIndexes();
                DocumentEditor editor = DocumentEditor.EditDocument(source.nativeDocument);
                // A false return turns into an IOException. The Observable then errors before the
                // annotation pass, and that pass is skipped.
                if (!editor.exportPagesToFilePath(pages, outputFile.getAbsolutePath(),
                        source.toNativeSaveOptions(task.document.getDefaultDocumentSaveOptions()))) {
                    throw new IOException("The document could not be written to " + outputFile);
                }
                // KEEP needs no second pass, because the export already carries the annotations
                // over.
                if (task.annotationProcessingMode != PSPDFProcessorTask.AnnotationProcessingMode.KEEP) {
                    processAnnotations(outputFile, task.annotationProcessingMode);
                }
                // Both counts are the size of the page set. For example, three distinct pages give
                // 3 of 3, and an empty set gives 0 of 0.
                return new ProcessorProgress(pages.size(), pages.size());
            }
        });
    }

    /**
     * Works on a fresh document opened from the written file, not on the task's document. The
     * source document therefore keeps its annotations.
     */
    private static void processAnnotations(@NonNull File file, @NonNull PSPDFProcessorTask.AnnotationProcessingMode mode) throws IOException {
        ArrayList<Uri> uris = new ArrayList<>(Collections.singletonList(Uri.fromFile(file)));
        InternalDocument written = InternalDocument.open(GlobalState.getAppContext(), new DocumentSource(uris, null, null, null), null);
        Document document = written.nativeDocument;
        // The caller has already filtered out KEEP, so the else branch handles DELETE.
        if (mode == PSPDFProcessorTask.AnnotationProcessingMode.FLATTEN) {
            document.flattenAnnotations();
        } else {
            AnnotationManager manager = document.getAnnotationManager();
            // Deletes each page's annotations in turn, using the page count of the written file.
            for (int page = 0; page < document.getPageCount(); page++) {
                ArrayList<Annotation> annotations = manager.getAnnotationsForPage(page);
                manager.removeAnnotations(annotations);
            }
        }
        // Saves over the same path it opened, so the output file ends up holding the processed
        // result.
        document.save(file.getAbsolutePath(), new com.pspdfkit.framework.jni.DocumentSaveOptions(null, false));
    }
}
