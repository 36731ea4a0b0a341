package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * An open PDF document of the core. Page indexes start at 0.
 */
public abstract class Document {

    /**
     * Opens the document the data provider holds.
     *
     * @throws IOException when the data is not a PDF, or is encrypted and no password opens it.
     */
    @NonNull
    public static Document open(@NonNull DataProvider dataProvider, @Nullable String password) throws IOException {
        return pdfcore.CoreDocument.open(dataProvider, password);
    }

    public abstract int getPageCount();

    @NonNull public abstract Page getPage(int pageIndex);

    /** The page's label, or null when the document gives it none. */
    @Nullable public abstract String getPageLabel(int pageIndex);

    @Nullable public abstract Integer getPageIndexForPageLabel(@NonNull String pageLabel, boolean partialMatching);

    /** The document information: Title, Author, CreationDate and so on. */
    @NonNull public abstract HashMap<String, String> getMetadata();

    @NonNull public abstract EnumSet<DocumentPermissions> getPermissions();

    @NonNull public abstract PDFVersion getPdfVersion();

    /** The outline as an fbs.OutlineElement flatbuffer whose children are the top-level entries. */
    @NonNull public abstract byte[] getOutlineFlatbuffer();

    @NonNull public abstract AnnotationManager getAnnotationManager();

    /** A new annotation on the page; it joins the document once added to the annotation manager. */
    @NonNull public abstract Annotation createAnnotation(@NonNull AnnotationType type, int pageIndex, @Nullable RectF boundingBox,
                                                         @Nullable ArrayList<RectF> rects, @Nullable String contents);

    /** Draws every annotation's appearance into its page's content and removes the annotation. */
    public abstract void flattenAnnotations() throws IOException;

    /** Whether annotations changed since the document was opened or last saved. */
    public abstract boolean wasModified();

    public abstract void save(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException;
}
