package com.pspdfkit.framework;

/** What the document editor's page grid asks of the editor. */
public interface DocumentEditorContract {
    /** Leaves the editor and shows the page in the reader. */
    void showPage(int adapterPosition);

    /** Starts selecting pages, with this one selected. */
    void startSelectionAt(int adapterPosition);

    void hideFab();

    void showFab();

    /** The user dragged a page from one position to another. */
    void movePage(int from, int to);
}
