package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.jni.PSPDFKitNative;

import java.util.Locale;

import rx.Completable;
import rx.functions.Action0;

/** Native cache helper class. */
public final class NativeCache {

    private boolean cacheInitialized = false;
    private int maxCacheSize;
    private final Context appContext;

    public NativeCache(@NonNull Context context) {
        // 15 × 1024 × 1024 = 15,728,640 bytes.
        maxCacheSize = 15 * 1024 * 1024; // 15 MiB.
        appContext = context.getApplicationContext();
    }

    /** Initializes the cache. */
    public synchronized void initialize() {
        // Idempotent: the native cache is initialised at most once until resetCache clears the
        // flag.
        if (!cacheInitialized) {
            cacheInitialized = true;
            PSPDFKitNative.initCache(maxCacheSize);
        }
    }

    /** Sets max cache size in bytes. */
    public synchronized void setMaxCacheSize(int size) {
        // Before initialization the size is only stored and used later. After initialization, a
        // different size clears and re-creates the native cache, dropping all cached entries. The
        // same size does nothing.
        final boolean shouldResetCache = cacheInitialized && maxCacheSize != size;
        maxCacheSize = size;
        if (shouldResetCache) {
            resetCache();
        }
    }

    private synchronized void resetCache() {
        PSPDFKitNative.clearCache();
        // The flag is cleared so initialize() runs the native init again with the new size.
        cacheInitialized = false;
        initialize();
    }

    /**
     * Removes any cached entries for the given page of the given document.
     *
     * @param documentUid A unique ID identifying the document instance.
     * @param pageIndex A 0 based page index.
     * @return A Completable that will be marked complete once the native cache has been updated.
     */
    public Completable removeCachedPage(@NonNull final String documentUid, final int pageIndex) {
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                // Key prefix "d[uid]p[index]_", e.g. uid "abc", page 3 gives "d[abc]p[3]_". The
                // trailing underscore keeps page 1 from matching page 10's entries. Nothing runs
                // until the Completable is subscribed, and then on the subscriber's thread.
                PSPDFKitNative.removeFromCacheWithPrefix(String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUid, pageIndex));
            }
        });
    }

    /**
     * Removes any cached entries for all pages of the given document.
     *
     * @param documentUid A unique ID identifying the document instance.
     * @param numPages Number of pages in the document.
     * @return A Completable that will be marked complete once the native cache has been updated.
     */
    public Completable removeCachedPages(@NonNull final String documentUid, final int numPages) {
        return Completable.fromAction(new Action0() {
                                          @Override
                                          public void call() {
                                            // Runs on the pool scheduler when subscribed. A
                                            // numPages of 0 or less removes nothing.
                                            for (int i = 0; i < numPages; ++i) {
                                              // Remove any cached page entries for this document page.
                                              PSPDFKitNative.removeFromCacheWithPrefix(String.format(Locale.getDefault(), "d[%s]p[%d]_", documentUid, i));
                                            }
                                          }
        }).subscribeOn(GlobalState.getConfig().threadPool.getScheduler(5));
    }

    /**
     * Writes the page's annotation changes into the document and drops the page's cached
     * renders, so that the page is drawn again with them.
     */
    public Completable saveAnnotations(@NonNull final InternalDocument document, final int pageIndex) {
        return Completable.fromAction(new Action0() {
            @Override
            public void call() {
                document.nativeDocument.getAnnotationManager().saveAnnotations();
            }
        }).concatWith(removeCachedPage(document.uid, pageIndex));
    }
}
