/*
 * The contract between the document editor and its page grid: the editor attaches itself with an
 * action-mode configuration, then reports page insertions, moves, removals and content changes by
 * index so the grid can update just those cells. Selection is toggled one page at a time and read
 * back as a set of page indexes. The adapter methods and listener setters control what the grid
 * shows and whom it reports to.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.jni.DocumentEditor;

import java.util.HashSet;

/** The grid of pages the document editor shows, selects and rearranges. */
public interface PageGridView {
    void togglePageSelection(int pageIndex);

    void restoreAdapter();

    void clearAdapter();

    void releaseAdapter();

    /** Edits go through the editor from now on, and pages can be selected and dragged. */
    void attachEditor(@NonNull ActionModeConfig actionModeConfig, @NonNull DocumentEditor documentEditor);

    void detachEditor();

    void setDocumentEditorPageGridListener(@NonNull DocumentEditorContract listener);

    void clearGridListener();

    void setDocument(@Nullable PSPDFDocument document, @NonNull PSPDFConfiguration configuration);

    void onPageInserted(int pageIndex, boolean scrollTo);

    void onPageMoved(int fromIndex, int toIndex);

    void onPageRemoved(int pageIndex);

    void onPagesRemoved(@NonNull HashSet<Integer> pageIndexes);

    void onPagesInserted(@NonNull HashSet<Integer> pageIndexes);

    void onPageChanged(int pageIndex);

    void onPagesChanged(@NonNull HashSet<Integer> pageIndexes);

    void notifyPageChanged(int pageIndex);

    @NonNull
    HashSet<Integer> getSelectedPages();
}
