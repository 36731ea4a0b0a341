/*
 * Dialog button handler that closes the dialog it belongs to; here it is the OK button of the
 * message shown when the target file cannot be written.
 */
package com.pspdfkit.framework;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final DocumentEditorView editorView;

    DismissClickListener(DocumentEditorView editorView) {
        this.editorView = editorView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
