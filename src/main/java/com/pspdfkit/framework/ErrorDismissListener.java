/*
 * Button handler for the save-failure dialog; it only closes the dialog, leaving the editor and
 * its action mode as they were.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

final class ErrorDismissListener implements DialogInterface.OnClickListener {
    final DocumentEditorView editorView;

    ErrorDismissListener(DocumentEditorView editorView) {
        this.editorView = editorView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
