/*
 * Background step of a save or export: the native editor writes either the whole edited document
 * or only the selected pages into a temporary PDF. The result is then renamed onto a file: URI, or
 * streamed into the target through the ContentResolver. Any failure surfaces as an IOException,
 * which the Rx chain passes to the editor view's error action. The temporary path is deleted in a
 * finally block once writing has started.
 */
package com.pspdfkit.framework;

import android.content.ContentResolver;
import android.net.Uri;

import com.pspdfkit.document.DocumentSaveOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

final class SaveFileCallable implements Callable {
    final DocumentEditorView editorView;
    final boolean exportMode;
    final HashSet selectedPages;
    final Uri uri;

    SaveFileCallable(DocumentEditorView editorView, boolean exportMode, HashSet selectedPages, Uri uri) {
        this.editorView = editorView;
        this.exportMode = exportMode;
        this.selectedPages = selectedPages;
        this.uri = uri;
    }

    @Override
    public final Object call() throws Exception {
        return saveToUri();
    }

    /**
     * Writes the current state of the document editor to a temporary file and moves or copies it to the target URI.
     *
     * @return Always null.
     */
    private Void saveToUri() throws IOException {
        //noinspection ConstantConditions
        String tempFilePath = FileNames.createTempFilePath(editorView.getContext(), "pdf");
        // Without a temporary path nothing is written, and the failure goes straight to the error
        // action.
        if (tempFilePath == null) {
            throw new IOException("Failed to create temporary file.");
        }

        try {
            DocumentSaveOptions options = editorView.document.getDefaultDocumentSaveOptions();
            // Incremental saving is turned off so the temporary file is a complete standalone PDF.
            options.setIncremental(false);
            if (exportMode) {
                // Both native write calls report failure as false, which is turned into an
                // IOException so the Completable fails.
                if (!editorView.documentEditor.exportPagesToFilePath(selectedPages, tempFilePath, editorView.document.getInternal().toNativeSaveOptions(options))) {
                    throw new IOException("Failed to export file to new destination.");
                }
            } else {
                if (!editorView.documentEditor.writeToFilePath(tempFilePath, editorView.document.getInternal().toNativeSaveOptions(options))) {
                    throw new IOException("Failed to save file to new destination.");
                }
            }

            // If the destination file is a file, we can do a simple move.
            boolean moveSuccessful = false;
            // For file: targets a rename avoids copying; renameTo returns false where it cannot
            // move, for example across filesystems, and the copy below then runs.
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                File targetFile = new File(uri.getPath());
                File sourceFile = new File(tempFilePath);
                //noinspection ResultOfMethodCallIgnored
                moveSuccessful = sourceFile.renameTo(targetFile);
                new StringBuilder("Source document is a file, move ").append(sourceFile).append(" -> ").append(targetFile)
                        .append(" [").append(moveSuccessful).append("]");
            }

            if (!moveSuccessful) {
                // If the above failed, or the destination file is an URI, copy.
                ContentResolver contentResolver = editorView.getContext().getContentResolver();
                FileInputStream inputStream = new FileInputStream(tempFilePath);
                try {
                    // Mode "wt" truncates the target, so a longer old file leaves no trailing
                    // bytes behind.
                    OutputStream outputStream = contentResolver.openOutputStream(uri, "wt");
                    if (outputStream == null) {
                        throw new IOException("Couldn't open output stream!");
                    }

                    try {
                        // The nested finally blocks close both streams even when the copy throws.
                        FileNames.copy(inputStream, outputStream);
                    } finally {
                        outputStream.close();
                    }
                } finally {
                    inputStream.close();
                }
                new StringBuilder("Source document is am URI, copy ").append(tempFilePath).append(" -> ").append(uri);
            }
        } finally {
            // After a successful rename the temporary path no longer exists, so this delete simply
            // has nothing to remove.
            File tempFile = new File(tempFilePath);
            //noinspection ResultOfMethodCallIgnored
            tempFile.delete();
        }
        // Completable.fromCallable only needs completion, so the Void result is null.
        return null;
    }
}
