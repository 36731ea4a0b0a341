/*
 * Routes clicks from the editor's overflow popup (export, duplicate, rotate) to the matching
 * DocumentEditorView methods, which apply the edit and refresh undo state.
 */
package com.pspdfkit.framework;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.pspdfkit.R;

final class MoreMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final DocumentEditorView editorView;

    MoreMenuItemListener(DocumentEditorView editorView) {
        this.editorView = editorView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.pspdf__menu_document_editor_export_pages) {
            editorView.exportPages();
            handled = true;
        } else if (item.getItemId() == R.id.pspdf__menu_document_editor_duplicate_pages) {
            editorView.duplicatePages();
            handled = true;
        } else if (item.getItemId() == R.id.pspdf__menu_document_editor_rotate_pages) {
            editorView.rotatePages();
            handled = true;
        }
        // Any other id returns false, reporting the click as not handled to the popup.
        return handled;
    }
}
