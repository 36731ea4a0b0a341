/*
 * Handles the save popup shown from the done item. Overwrite saves the edited document back to its
 * own URI; save-as opens the system create-document screen with request code 999, so the chosen
 * target arrives in the activity's result.
 */
package com.pspdfkit.framework;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.pspdfkit.R;

final class SaveMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final DocumentEditorView editorView;

    SaveMenuItemListener(DocumentEditorView editorView) {
        this.editorView = editorView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.pspdf__menu_document_editor_overwrite) {
            // Without a document URI, overwrite does nothing.
            if (editorView.document != null && editorView.document.getUri() != null) {
                editorView.saveDocument(editorView.document.getUri(), false);
            }
        } else if (item.getItemId() == R.id.pspdf__menu_document_editor_save_as) {
            editorView.startCreateDocument(999);
        }
        return false;
    }
}
