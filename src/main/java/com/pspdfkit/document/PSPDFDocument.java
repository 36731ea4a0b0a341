package com.pspdfkit.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.MainThread;
import com.pspdfkit.framework.jni.TextRange;
import com.pspdfkit.framework.PageRenderer;
import com.pspdfkit.framework.InternalDocument;
import com.pspdfkit.utils.Size;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import rx.Completable;
import rx.Observable;
import rx.Single;

/**
 * Representation of a PDF document.
 */
public class PSPDFDocument {
    /**
     * Built once and shared by the render overloads that take no configuration.
     */
    @Nullable private static final PageRenderConfiguration defaultRenderConfiguration = new PageRenderConfiguration.Builder().build();

    private final InternalDocument internalDocument;

    /**
     * Wraps the given internal document as is, with no checks.
     */
    @NonNull
    public static PSPDFDocument createFromInternalDocument(InternalDocument internalDocument) {
        return new PSPDFDocument(internalDocument);
    }

    private PSPDFDocument(InternalDocument internalDocument) {
        this.internalDocument = internalDocument;
    }

    /** Returns the actual internal document. */
    public InternalDocument getInternal() {
        return internalDocument;
    }

    /**
     * Returns a unique identifier for this document.
     */
    @NonNull
    public String getUid() {
        return internalDocument.uid;
    }

    /**
     * Returns the URI to the document, or <code>null</code> if it has none.
     */
    @Nullable
    public Uri getUri() {
        List<Uri> uris = internalDocument.getUris();
        // A null or empty URI list both give null. Otherwise only the first URI is returned.
        if(uris == null || uris.size() <= 0) { return null; }

        return uris.get(0);
    }

    /** Returns the PDF version. */
    @NonNull
    public PDFVersion getPDFVersion() {
        return internalDocument.pdfVersion;
    }

    /**
     * Returns the list of URIs assigned to this document.
     */
    @Nullable
    public List<Uri> getUriList() {
        return internalDocument.getUris();
    }

    /**
     * @return the number of pages in the document.
     */
    public int getPageCount() {
        return internalDocument.getPageCount();
    }

    /**
     * Returns the page index for a page label.
     */
    @Nullable
    public Integer getPageIndexForPageLabel(@NonNull String pageLabel, boolean partialMatching) {
        return internalDocument.nativeDocument.getPageIndexForPageLabel(pageLabel, partialMatching);
    }

    /**
     * Returns the page label for a page index.
     *
     * @param pageIndex The page index for which the label should be returned.
     * @param substituteWithPlainLabel If 'true' a plain label is returned in the case there is no page label set.
     */
    public String getPageLabel(int pageIndex, boolean substituteWithPlainLabel) {
        return internalDocument.getPageLabel(pageIndex, substituteWithPlainLabel);
    }

    /**
     * Returns the metadata for the {@link PSPDFDocument}.
     */
    public PSPDFDocumentMetadata getMetadata() {
        return getInternal().metadata;
    }

    /** Returns a copy of the document's set of {@link DocumentPermission}. */
    public EnumSet<DocumentPermission> getPermissions() {
        // The clone keeps callers from changing the document's own permission set.
        return getInternal().permissions.clone();
    }

    /**
     * Returns <code>true</code> if the document has the passed {@link DocumentPermission}, <code>false</code> otherwise.
     */
    public boolean hasPermission(@NonNull DocumentPermission permission) {
        // Each getPermissions() call returns a fresh clone.
        return (getPermissions() != null) && (getPermissions().contains(permission));
    }

    /**
     * Extracts the text out of the page. This method can be expensive for bigger pages. It should be called from a background thread.
     *
     * @param page zero-indexed page index of the desired page.
     * @return The extracted text of the page.
     * @throws IllegalArgumentException if any parameter is outside of range.
     */
    @NonNull
    public String getPageText(int page) {
        // Valid pages are 0 through getPageCount() - 1. The bounds are checked before the page
        // lookup.
        if(page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }

        return internalDocument.getPage(page).nativePage.getTextParser().text();
    }

    /**
     * Extracts the text out of the page. This method can be expensive for bigger pages. It should be called from a background thread.
     *
     * @param page zero-indexed page index of the desired page.
     * @param start The index of the first character to obtain.
     * @param count The number of characters obtain.
     * @return The extracted text in the given range.
     * @throws IllegalArgumentException if any parameter is outside of range.
     */
    @NonNull
    public String getPageText(int page, int start, int count) {
        if(page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }

        // Only the page is validated here. start and count go to the text parser unchecked.
        return internalDocument.getPage(page).nativePage.getTextParser().textForRange(start, count);
    }

    /**
     * Gets the count of all text characters on the page.
     */
    public int getPageTextLength(int page) {
        if (page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }
        return internalDocument.getPage(page).nativePage.getTextParser().count();
    }

    /**
     * Returns the document's annotation provider instance.
     */
    @NonNull
    public AnnotationProvider getAnnotationProvider() {
        return internalDocument.getAnnotationProvider();
    }

    /**
     * Returns all top level OutlineElements.
     */
    @NonNull
    public List<OutlineElement> getOutline() {
        return internalDocument.outline;
    }

    /**
     * Returns PDF coordinates of a list of text regions in the page.
     * This method can be  expensive for very long pages. It should be called from a background thread.
     *
     * @param page zero-indexed page index of the desired page.
     * @param start The index of the first character to obtain.
     * @param count The number of characters obtain.
     * @return The PDF coordinates of the text region, or an empty list if there are none.
     * @throws IllegalArgumentException if any parameter is outside of range.
     */
    @NonNull
    public List<RectF> getPageTextRects(int page, int start, int count) {
        if(page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }

        // Retrieve the actual rects.
        TextRange tr = getInternal().getTextRange(page, start, count);
        // When there is no text range, the result is an empty list rather than null.
        // PSPDFTextBlock.create rejects such a result.
        return tr == null ? new ArrayList<>() : tr.getRects();
    }


    /**
     * Returns the index of the text character under the coordinates. The coordinates have to be specified in PDF space for the specified page.
     * This method can be  expensive for very long pages. It should be called from a background thread.
     *
     * @param page zero-indexed page index of the desired page.
     * @param pageX X-coordinate in PDF space.
     * @param pageY Y-coordinate in PDF space.
     * @return The index of the text character.
     * @throws IllegalArgumentException if any parameter is outside of range.
     */
    public int getCharIndexAt(int page, float pageX, float pageY) {
        if(page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }

        // Delegate to the actual provider.
        return getInternal().getCharIndexAt(page, pageX, pageY);
    }

    /**
     * Returns the size of the page at a given page index.
     *
     * @param pageIndex the index of the desired page.
     * @return A size object containing the page width and height.
     * @throws IllegalArgumentException if the <code>pageIndex</code> is out of range
     */
    public Size getPageSize(int pageIndex) {
        // The page count is read once, so the check and the message use the same value. For
        // example, with 10 pages the message shows the interval [0, 10[.
        final int pageCount = getPageCount();
        if ((pageIndex < 0) || (pageIndex >= pageCount)) {
            throw new IllegalArgumentException(String.format(Locale.getDefault(),
                    "Invalid page number passed: %d. Page number has to be in the interval [0, %d[",
                    pageIndex, pageCount));
        }
        return internalDocument.getPageSize(pageIndex);
    }

    /**
     * Render a PDF page (zero indexed) to a {@link Bitmap}.<br>
     * <b>This call blocks until rendering is done, so do not call it on the main thread.</b>
     *
     * @param context The Context used for rendering.
     * @param page zero-indexed page index of the desired page.
     * @param width The width of the resulting bitmap.
     * @param height The height of the resulting bitmap.
     * @return The page rendered to a bitmap.
     * @throws IllegalArgumentException if any parameter is outside of range.
     */
    public Bitmap renderPageToBitmap(@NonNull Context context, int page, int width, int height) {
        return renderPageToBitmap(context, page, width, height, defaultRenderConfiguration);
    }

    /**
     * Render a PDF page (zero indexed) to a {@link Bitmap} using the given render configuration.<br>
     * <b>This call blocks until rendering is done, so do not call it on the main thread.</b>
     *
     * @param context The Context used for rendering.
     * @param page zero-indexed page index of the desired page.
     * @param width The width of the resulting bitmap.
     * @param height The height of the resulting bitmap.
     * @param renderConfiguration The configuration used for rendering (e.g. region, inversion, caching).
     * @return The page rendered to a bitmap.
     * @throws IllegalArgumentException if any parameter is outside of range.
     */
    public Bitmap renderPageToBitmap(@NonNull Context context, int page, int width, int height, @NonNull PageRenderConfiguration renderConfiguration) {
        // Checked before blocking, so a bad page fails at once on the calling thread.
        if(page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }

        try {
            // Blocks the calling thread until the observable emits a single bitmap. Failures from
            // the observable arrive here as RuntimeExceptions.
            return renderPageToBitmapAsync(context, page, width, height, renderConfiguration).toBlocking().single();
        } catch (RuntimeException e) {
            // If our cause is an IllegalArgumentException, concretize it to get the correct exception type when rethrowing.
            if (e.getCause() instanceof IllegalArgumentException) {
                // An IllegalArgumentException that arrives wrapped is unwrapped here, so callers
                // get the documented exception type.
                throw (IllegalArgumentException) e.getCause();
            }
            // Any other failure is rethrown unchanged.
            throw e;
        }
    }

    /** Asynchronously rendered the specified page using the default render configuration. */
    public Observable<Bitmap> renderPageToBitmapAsync(@NonNull Context context, int page, int width, int height) {
        return renderPageToBitmapAsync(context, page, width, height, defaultRenderConfiguration);
    }

    /** Asynchronously rendered the specified page using the provided render configuration. */
    public Observable<Bitmap> renderPageToBitmapAsync(@NonNull Context context, int page, int width, int height, @NonNull PageRenderConfiguration renderConfiguration) {
        // These checks run when the method is called, not on subscription, so invalid arguments
        // throw at once instead of going through onError.
        if (page < 0 || page >= getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + page);
        }
        // A reused bitmap must match the requested size exactly. For example, an 800x600 bitmap
        // with a request for 800x601 throws.
        if(renderConfiguration.reuseBitmap != null && (renderConfiguration.reuseBitmap.getWidth() != width || renderConfiguration.reuseBitmap.getHeight() != height)) {
            throw new IllegalArgumentException("Reusable bitmap has to be the same size as passed width and height.");
        }

        // Region rendering never goes through the cache, whatever the useCache setting. regionX,
        // regionY and the full page size select which part of the page fills the bitmap.
        if (renderConfiguration.renderRegion) {
            // Fast path without caching.
            return PageRenderer.renderPageToBitmap(getInternal(), page, renderConfiguration.paperColor, renderConfiguration.reuseBitmap,
                    width, height, renderConfiguration.regionX, renderConfiguration.regionY,
                    renderConfiguration.regionFullPageWidth, renderConfiguration.regionFullPageHeight,
                    renderConfiguration.invertColors, renderConfiguration.toGrayscale, null);
        } else {
            if (renderConfiguration.useCache) {
                // Render using the page cache.
                if (renderConfiguration.reuseBitmap != null) {
                    // The bitmap's size has already been checked against width and height, so
                    // passing the bitmap alone is enough.
                    return PageRenderer.renderPage(context, getInternal(), page, renderConfiguration.reuseBitmap,
                            renderConfiguration.paperColor, renderConfiguration.invertColors, renderConfiguration.toGrayscale, null);
                } else {
                    return PageRenderer.renderPage(context, getInternal(), page, width, height, renderConfiguration.paperColor,
                            renderConfiguration.invertColors, renderConfiguration.toGrayscale, null);
                }
            } else {
                // Fast path without caching.
                return PageRenderer.renderPageToBitmap(getInternal(), page, renderConfiguration.paperColor, renderConfiguration.reuseBitmap,
                        width, height, 0, 0, width, height, renderConfiguration.invertColors, renderConfiguration.toGrayscale, null);
            }
        }
    }

    /**
     * Saves the current document to the given path using the default save options.
     *
     * <b>Do not call this method on the main thread as it might lock your UI!</b>
     */
    public void save(@NonNull String path) throws IOException {
        save(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the current document to the given path using the given save options.
     *
     * <b>Do not call this method on the main thread as it might lock your UI!</b>
     */
    public void save(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException {
        internalDocument.save(path, options);
    }

    /**
     * Saves the current document if it was modifed, using the default save options.
     *
     * <b>Do not call this method on the main thread as it might lock your UI!</b>
     *
     * @return <code>true</code> if the document has been written out, <code>false</code> otherwise.
     */
    public boolean saveIfModified() throws IOException {
        return saveIfModified(getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the current document if it was modifed, using the given save options.
     *
     * <b>Do not call this method on the main thread as it might lock your UI!</b>
     *
     * @return <code>true</code> if the document has been written out, <code>false</code> otherwise.
     */
    public boolean saveIfModified(@NonNull DocumentSaveOptions options) throws IOException {
        return internalDocument.saveIfModified(options);
    }

    /**
     * Saves the current document to the given path if it was modified, using the default save options.
     *
     * <b>Do not call this method on the main thread as it might lock your UI!</b>
     *
     * @return <code>true</code> if the document has been written out, <code>false</code> otherwise.
     */
    public boolean saveIfModified(@NonNull String path) throws IOException {
        return saveIfModified(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the current document to the given path if it was modified, using the given save options.
     *
     * <b>Do not call this method on the main thread as it might lock your UI!</b>
     *
     * @return <code>true</code> if the document has been written out, <code>false</code> otherwise.
     */
    public boolean saveIfModified(@NonNull String path, @NonNull DocumentSaveOptions options) throws IOException {
        return internalDocument.saveIfModified(path, options);
    }

    /**
     * Saves the current document to the given path in a background thread, using the default save options.
     */
    public Completable saveAsync(@NonNull final String path) {
        return saveAsync(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the current document to the given path in a background thread, using the given save options.
     */
    public Completable saveAsync(@NonNull final String path, @NonNull final DocumentSaveOptions saveOptions) {
        // Checked before the Completable is created, so a null path throws at call time rather
        // than on subscription.
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }
        // fromCallable defers the save until subscription. Nothing is written if the result is
        // never subscribed.
        Completable completable = Completable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                internalDocument.save(path, saveOptions);
                return null;
            }
        });
        // subscribeOn moves the save off the subscriber's thread. All async saves here use the
        // same scheduler argument.
        return completable.subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(10));
    }

    /**
     * Saves the current document if it was modifed in a seperate thread, using the default save options.
     *
     * @return A {@link Single} which will complete with the result of the save operation (<code>true</code> if the document has been written out, <code>false</code> otherwise).
     */
    public Single<Boolean> saveIfModifiedAsync() {
        return saveIfModifiedAsync(getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the current document if it was modifed in a seperate thread, using the given save options.
     *
     * @return A {@link Single} which will complete with the result of the save operation (<code>true</code> if the document has been written out, <code>false</code> otherwise).
     */
    public Single<Boolean> saveIfModifiedAsync(@NonNull final DocumentSaveOptions saveOptions) {
        // Deferred, like saveAsync. The check and the write happen only on subscription, on the IO
        // scheduler.
        Single<Boolean> single = Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internalDocument.saveIfModified(saveOptions);
            }
        });
        return single.subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(10));
    }

    /**
     * Saves the current document to the given path if it was modified. Saving is done in a seperate thread.
     *
     * @return A {@link Single} which will complete with the result of the save operation (<code>true</code> if the document has been written out, <code>false</code> otherwise).
     */
    public Single<Boolean> saveIfModifiedAsync(@NonNull final String path) {
        return saveIfModifiedAsync(path, getDefaultDocumentSaveOptions());
    }

    /**
     * Saves the current document to the given path if it was modified. Saving is done in a seperate thread.
     *
     * @return A {@link Single} which will complete with the result of the save operation (<code>true</code> if the document has been written out, <code>false</code> otherwise).
     */
    public Single<Boolean> saveIfModifiedAsync(@NonNull final String path, @NonNull final DocumentSaveOptions saveOptions) {
        // Checked before the Single is created, so a null path throws at call time.
        if (path == null) {
            throw new IllegalArgumentException("Path must not be null!");
        }
        Single<Boolean> single = Single.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return internalDocument.saveIfModified(path, saveOptions);
            }
        });
        return single.subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(10));
    }

    /**
     * Returns the dirty state of the annotation provider.
     *
     * @return <code>true</code> if the annotation provider is dirty, <code>false</code> otherwise.
     */
    public boolean wasModified() {
        // Only the annotation provider's dirty flag is consulted here.
        return getAnnotationProvider().isDirty();
    }

    /**
     * Every save overload that takes no options uses these defaults from the internal document.
     */
    @NonNull
    public DocumentSaveOptions getDefaultDocumentSaveOptions() {
        return internalDocument.getDefaultDocumentSaveOptions();
    }


}
