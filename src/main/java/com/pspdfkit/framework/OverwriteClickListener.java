/*
 * Dialog button handler that calls saveDocument in save mode for the URI given at construction;
 * this clears cached pages and then writes the whole edited document.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;
import android.net.Uri;

public final class OverwriteClickListener implements DialogInterface.OnClickListener {
    final DocumentEditorView editorView;
    final Uri uri;

    public OverwriteClickListener(DocumentEditorView editorView, Uri uri) {
        this.editorView = editorView;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editorView.saveDocument(uri, false);
    }
}
