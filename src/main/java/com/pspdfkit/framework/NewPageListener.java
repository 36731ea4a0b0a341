/*
 * Handles the page creator result: the native editor adds the configured page, the returned
 * changes are replayed onto the grid as a non-undo edit, and undo state is refreshed. The editor
 * must exist, so action mode must be active.
 */
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NewPageConfiguration;

final class NewPageListener implements PageCreatorDialog.PageCreatorListener {
    final DocumentEditorView editorView;

    NewPageListener(DocumentEditorView editorView) {
        this.editorView = editorView;
    }

    @Override
    public final void onNewPageConfigured(NewPageConfiguration configuration) {
        if (editorView.documentEditor == null) {
            throw new AssertionError("Native document editor cannot be null.");
        }
        editorView.applyEditingChanges(editorView.documentEditor.addPage(0, configuration), false);
        editorView.updateUndoRedoState();
    }
}
