/*
 * An immutable value holding the dialog title, the initial document name, the current page and the
 * page count. The Builder derives these from a context, a share action and a document: VIEW
 * selects the open title, any other action the share title, and the name comes from the sharing
 * manager. toBundle and fromBundle convert the value to and from a Bundle under fixed keys, so the
 * dialog can carry it in its arguments.
 */
package com.pspdfkit.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.pspdfkit.R;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.document.sharing.ShareAction;

/** What the sharing dialog shows: its title, the document's name and pages, the current page. */
public final class DocumentSharingDialogConfiguration {
    private static final String KEY_TITLE = "PSPDFKit.SharingDialog.Title";
    private static final String KEY_NAME = "PSPDFKit.SharingDialog.Name";
    private static final String KEY_PAGE = "PSPDFKit.SharingDialog.Page";
    private static final String KEY_PAGES = "PSPDFKit.SharingDialog.Pages";

    @NonNull private final String dialogTitle;
    @NonNull private final String initialDocumentName;
    /**
     * Taken as given to the Builder, with no range check against documentPages.
     */
    private final int currentPage;
    private final int documentPages;

    private DocumentSharingDialogConfiguration(@NonNull String dialogTitle, @NonNull String initialDocumentName, int currentPage, int documentPages) {
        this.dialogTitle = dialogTitle;
        this.initialDocumentName = initialDocumentName;
        this.currentPage = currentPage;
        this.documentPages = documentPages;
    }

    @NonNull
    public String getDialogTitle() {
        return dialogTitle;
    }

    @NonNull
    public String getInitialDocumentName() {
        return initialDocumentName;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getDocumentPages() {
        return documentPages;
    }

    /** Kept in the dialog's arguments, so the dialog can be rebuilt after the activity is. */
    @NonNull
    Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, dialogTitle);
        bundle.putString(KEY_NAME, initialDocumentName);
        bundle.putInt(KEY_PAGE, currentPage);
        bundle.putInt(KEY_PAGES, documentPages);
        return bundle;
    }

    @NonNull
    static DocumentSharingDialogConfiguration fromBundle(@NonNull Bundle bundle) {
        // Missing strings fall back to an empty string and missing ints to 0, so a bundle without
        // these keys still gives a configuration, one with an empty title and name and zero pages.
        return new DocumentSharingDialogConfiguration(bundle.getString(KEY_TITLE, ""), bundle.getString(KEY_NAME, ""),
                bundle.getInt(KEY_PAGE), bundle.getInt(KEY_PAGES));
    }

    public static final class Builder {
        @NonNull private final Context context;
        @NonNull private final ShareAction shareAction;
        @NonNull private final PSPDFDocument document;
        private final int currentPage;

        /**
         * The inputs are only stored here; the title string and the page count are read when build
         * is called.
         */
        public Builder(@NonNull Context context, @NonNull ShareAction shareAction, @NonNull PSPDFDocument document, int currentPage) {
            this.context = context;
            this.shareAction = shareAction;
            this.document = document;
            this.currentPage = currentPage;
        }

        @NonNull
        public DocumentSharingDialogConfiguration build() {
            // ShareAction.VIEW gives the pspdf__open string, and every other action gives
            // pspdf__share.
            String title = context.getString(shareAction == ShareAction.VIEW ? R.string.pspdf__open : R.string.pspdf__share);
            return new DocumentSharingDialogConfiguration(title, DocumentSharingManager.generateDocumentName(document),
                    currentPage, document.getPageCount());
        }
    }
}
