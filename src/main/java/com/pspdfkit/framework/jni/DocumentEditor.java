package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Changes to a document's pages (remove, move, rotate, duplicate, insert), held in the core until
 * they are written to a file. Each change returns what it did to the page list, and can be undone
 * and redone.
 */
public abstract class DocumentEditor {

    /** A new editor over the document's pages as they are now. */
    @NonNull
    public static DocumentEditor EditDocument(@NonNull Document document) {
        return pdfcore.CoreDocumentEditor.edit(document);
    }

    public abstract int getPageCount();

    /** The page's size in points, with its rotation applied. */
    @NonNull public abstract Size getRotatedPageSize(int pageIndex);

    @NonNull public abstract ArrayList<EditingChange> removePages(@NonNull HashSet<Integer> pages);

    /** Moves the pages so that they start at the index the destination has in the new list. */
    @NonNull public abstract ArrayList<EditingChange> movePages(@NonNull HashSet<Integer> pages, int destination);

    /** Turns the pages clockwise by the degrees, a multiple of 90. */
    @NonNull public abstract ArrayList<EditingChange> rotatePagesBy(@NonNull HashSet<Integer> pages, int degrees);

    /** Inserts a copy of each page right after it. */
    @NonNull public abstract ArrayList<EditingChange> duplicatePages(@NonNull HashSet<Integer> pages);

    @NonNull public abstract ArrayList<EditingChange> addPage(int index, @NonNull NewPageConfiguration configuration);

    public abstract boolean canUndo();

    public abstract boolean canRedo();

    @NonNull public abstract ArrayList<EditingChange> undo();

    @NonNull public abstract ArrayList<EditingChange> redo();

    /** Writes the pages, in the order the editor has them, into a new PDF; whether it worked. */
    public abstract boolean writeToFilePath(@NonNull String path, @NonNull DocumentSaveOptions options);

    /** Writes only the given pages into a new PDF; whether it worked. */
    public abstract boolean exportPagesToFilePath(@NonNull HashSet<Integer> pages, @NonNull String path, @NonNull DocumentSaveOptions options);

    /** Renders the page as the pending changes leave it. */
    public abstract void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull PageRenderingConfig config);
}
