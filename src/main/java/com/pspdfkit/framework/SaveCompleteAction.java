/*
 * Runs on the main thread after a save or export succeeds. It leaves action mode if still active
 * and, inside a PSPDFActivity, opens the written URI as the current document.
 */
package com.pspdfkit.framework;

import android.app.Activity;
import android.net.Uri;

import com.pspdfkit.ui.PSPDFActivity;

import rx.functions.Action0;

final class SaveCompleteAction implements Action0 {
    final DocumentEditorView editorView;
    final Uri uri;

    SaveCompleteAction(DocumentEditorView editorView, Uri uri) {
        this.editorView = editorView;
        this.uri = uri;
    }

    @Override
    public final void call() {
        Activity act = (Activity) editorView.getContext();

        // Clearing the flag first means that if onDestroyActionMode runs afterwards, it finds the
        // flag unset and skips its own teardown.
        if(editorView.actionModeActive.getAndSet(false)) { // Action mode is active
            editorView.getActionBarManager().finishActionMode(editorView.getActionModeWrapper(), false);

            editorView.updateFabIcon();
            editorView.recyclerView.detachEditor();
        }

        // In any other activity type, the old document stays displayed.
        if(act instanceof PSPDFActivity) {
            PSPDFActivity pspdfActivity = (PSPDFActivity) act;
            pspdfActivity.setDocument(uri, null);
        }
    }
}
