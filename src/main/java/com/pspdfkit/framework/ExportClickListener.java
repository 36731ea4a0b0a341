/*
 * Dialog button handler that calls saveDocument in export mode for the URI given at construction,
 * writing only the pages selected when it is clicked.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;
import android.net.Uri;

public final class ExportClickListener implements DialogInterface.OnClickListener {
    final DocumentEditorView editorView;
    final Uri uri;

    public ExportClickListener(DocumentEditorView editorView, Uri uri) {
        this.editorView = editorView;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        editorView.saveDocument(uri, true);
    }
}
