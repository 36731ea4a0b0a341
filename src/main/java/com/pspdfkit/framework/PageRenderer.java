/*
 * Renders document pages into Android bitmaps as RxJava observables, each run on a scheduler taken
 * from the global render or IO executor at a numeric priority. The three renderPage overloads
 * funnel into renderPageCached, which reads the native page cache on the IO scheduler and, on a
 * miss, renders on the render scheduler and then writes the result to the cache on the IO
 * scheduler. renderEditorPage and renderPageToBitmap render directly and never touch the cache.
 * ReusableBitmap wraps either a caller's bitmap or one taken from a shared pool, and each
 * rendering path recycles it when the subscriber unsubscribes part-way through.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.AnnotationType;
import com.pspdfkit.framework.jni.DocumentEditor;
import com.pspdfkit.framework.jni.PSPDFKitNative;
import com.pspdfkit.framework.jni.PageRenderingConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public final class PageRenderer {

    /**
     * One-element list given as the third PageRenderingConfig argument in every render below; the
     * same static instance is shared by all of them.
     */
    static final ArrayList<AnnotationType> noteAnnotationTypes = new ArrayList<>(Collections.singletonList(AnnotationType.NOTE));

    /**
     * Priority 10; no bitmap is passed, so ReusableBitmap takes one of width by height from the
     * pool for each render or cache read.
     */
    public static Observable<Bitmap> renderPage(@NonNull final Context context, @NonNull final InternalDocument document, @IntRange(from = 0) final int pageIndex, @IntRange(from = 0) final int width, @IntRange(from = 0) final int height, @ColorInt final int color, final boolean invertColors, final boolean grayscale, @Nullable final ArrayList<Integer> excludedAnnotations) {
        return renderPageCached(10, context, document, pageIndex, null, width, height, color, invertColors, grayscale, excludedAnnotations);
    }

    /**
     * Priority 10 into the caller's bitmap; its own size becomes the render size, so the size
     * check in ReusableBitmap cannot fail here.
     */
    public static Observable<Bitmap> renderPage(@NonNull final Context context, @NonNull final InternalDocument document, @IntRange(from = 0) final int pageIndex, @NonNull final Bitmap bitmap, @ColorInt final int color, final boolean invertColors, final boolean grayscale, @Nullable final ArrayList<Integer> excludedAnnotations) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        return renderPageCached(10, context, document, pageIndex, bitmap, width, height, color, invertColors, grayscale, excludedAnnotations);
    }

    /**
     * Priority 3 with no excluded annotations, so the cache key gets no "x" part.
     */
    public static Observable<Bitmap> renderPage(@NonNull final Context context, @NonNull final InternalDocument document, @IntRange(from = 0) final int pageIndex, @NonNull final Bitmap bitmap, @ColorInt final int color, final boolean invertColors, final boolean grayscale) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        return renderPageCached(3, context, document, pageIndex, bitmap, width, height, color, invertColors, grayscale, null);
    }

    /**
     * Renders a DocumentEditor page into the caller's bitmap at render priority 3, with no cache
     * read or write.
     */
    public static Observable<Bitmap> renderEditorPage(@NonNull final DocumentEditor editor, final int pageIndex, @NonNull final Bitmap bitmap, final int backgroundColor, final boolean invertColors, final boolean grayscale) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                // The bitmap comes from the caller, so ownsBitmap is false and the recycle calls
                // below leave it untouched.
                ReusableBitmap reusableBitmap = new ReusableBitmap(bitmap, width, height);
                // Locking on the bitmap object keeps two subscriptions drawing into the same
                // bitmap from interleaving their erase and draw steps.
                synchronized (reusableBitmap.getBitmap()) {
                    reusableBitmap.getBitmap().eraseColor(backgroundColor);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                    // Excluded annotations are null here, unlike the document paths; the last
                    // argument is the same translucency test used below, e.g. 0x80FFFFFF has alpha
                    // 128, so it is true.
                    PageRenderingConfig renderConfig = new PageRenderingConfig(true, null, noteAnnotationTypes, grayscale, invertColors, false, true, (byte) 0, true, Color.alpha(backgroundColor) < 255);
                    editor.render(pageIndex, reusableBitmap.getBitmap(), renderConfig);
                    // An opaque background such as Color.WHITE (alpha 255) gives false.
                    reusableBitmap.getBitmap().setHasAlpha(Color.alpha(backgroundColor) < 255);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                }
                // Emitted after the monitor is released, so downstream work does not hold the
                // bitmap lock.
                subscriber.onNext(reusableBitmap.getBitmap());
                subscriber.onCompleted();
            }
        });
        // Nothing runs until subscription; each subscription repeats the whole render on this
        // scheduler.
        return observable.subscribeOn(GlobalState.getConfig().renderExecutor.getScheduler(3));
    }

    /**
     * Draws the region given by drawX, drawY, drawWidth and drawHeight into a bitmap of
     * bitmapWidth by bitmapHeight at render priority 15, bypassing the cache; a reused bitmap of
     * any other size makes ReusableBitmap throw.
     */
    public static Observable<Bitmap> renderPageToBitmap(@NonNull final InternalDocument document, @IntRange(from = 0) final int pageIndex, @ColorInt final int backgroundColor, @Nullable final Bitmap bitmapToReuse, @IntRange(from = 0) final int bitmapWidth, @IntRange(from = 0) final int bitmapHeight, @IntRange(from = 0) final int drawX, @IntRange(from = 0) final int drawY, @IntRange(from = 0) final int drawWidth, @IntRange(from = 0) final int drawHeight, final boolean invertColors, final boolean grayscale, @Nullable final ArrayList<Integer> excludedAnnotations) {
        Observable<Bitmap> observable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                ReusableBitmap reusableBitmap = new ReusableBitmap(bitmapToReuse, bitmapWidth, bitmapHeight);
                // Checked before taking the lock, so a request cancelled while queued returns a
                // pooled bitmap without waiting on the monitor.
                if (subscriber.isUnsubscribed()) {
                    reusableBitmap.recycle();
                    return;
                }
                synchronized (reusableBitmap.getBitmap()) {
                    reusableBitmap.getBitmap().eraseColor(backgroundColor);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                    PageRenderingConfig renderConfig = new PageRenderingConfig(true, excludedAnnotations, noteAnnotationTypes, grayscale, invertColors, false, true, (byte) 0, true, Color.alpha(backgroundColor) < 255);
                    document.getPage(pageIndex).nativePage.renderPage(reusableBitmap.getBitmap(), drawX, drawY, drawWidth, drawHeight, renderConfig);
                    reusableBitmap.getBitmap().setHasAlpha(Color.alpha(backgroundColor) < 255);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                }
                subscriber.onNext(reusableBitmap.getBitmap());
                subscriber.onCompleted();
            }
        });
        // single() turns an empty completion or a second item into an error; the body emits at
        // most one bitmap.
        return observable.subscribeOn(GlobalState.getConfig().renderExecutor.getScheduler(15)).single();
    }

    /**
     * Builds the cache key suffix from size, negated color and flags, e.g. 100 by 200 on
     * Color.WHITE (-1) with grayscale gives "1002001g"; excluded annotations [3, 5] append "x[3,
     * 5]" via ArrayList.toString.
     */
    private static Observable<Bitmap> renderPageCached(final int priority, @NonNull final Context context, @NonNull final InternalDocument document, final int pageIndex, @Nullable final Bitmap bitmapToReuse, final int bitmapWidth, final int bitmapHeight, @ColorInt final int backgroundColor, final boolean invertColors, final boolean grayscale, @Nullable final ArrayList<Integer> excludedAnnotations) {
        // Taken when the observable is built, not when it is subscribed.
        final long startTime = System.currentTimeMillis();
        final String keySuffix = new StringBuilder().
                append(Integer.toString(bitmapWidth)).
                append(Integer.toString(bitmapHeight)).
                append(Integer.toString(-backgroundColor)).
                append(grayscale ? "g" : "").
                append(invertColors ? "i" : "").
                append(excludedAnnotations != null && !excludedAnnotations.isEmpty() ? "x" + excludedAnnotations : "").toString();
        // initialize() is called on this cache before every native cache call below.
        final NativeCache cache = GlobalState.getManager(context);

        final Observable<Bitmap> cacheObservable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                cache.initialize();
                boolean successfulCacheRead = false;

                // Key is "d[uid]p[index]_" plus the suffix, e.g. uid "abc", page 2 gives
                // "d[abc]p[2]_1002001g"; Locale.US keeps the digits ASCII on any device locale.
                if (PSPDFKitNative.cacheContains(String.format(Locale.US, "d[%s]p[%d]_", document.uid, pageIndex) + keySuffix)) {
                    // A bitmap is only obtained after a hit, so a miss costs no allocation.
                    ReusableBitmap reusableBitmap = new ReusableBitmap(bitmapToReuse, bitmapWidth, bitmapHeight);
                    Bitmap bitmap = reusableBitmap.getBitmap();
                    cache.initialize();
                    String pageKey = String.format(Locale.US, "d[%s]p[%d]_", document.uid, pageIndex) + keySuffix;
                    // getFromCache fills the bitmap in place and reports success; a failed read
                    // falls through to recycling and an empty result.
                    if (PSPDFKitNative.getFromCache(pageKey, bitmap)) {
                        successfulCacheRead = true;
                        (new Object[1])[0] = pageKey;
                    }
                    // Cancellation is checked first, so even a good read goes back to the pool if
                    // nobody is listening.
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                    } else if (successfulCacheRead) {
                        subscriber.onNext(reusableBitmap.getBitmap());
                    } else {
                        reusableBitmap.recycle();
                    }
                }
                // Completing with no item on a miss is what makes switchIfEmpty fall back to the
                // live render.
                subscriber.onCompleted();
            }
        });

        // Cache reads run on the IO scheduler at the caller's priority.
        Observable<Bitmap> cacheReadObservable = cacheObservable.subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(priority));

        final Observable<Bitmap> renderLiveObservable = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(final Subscriber<? super Bitmap> subscriber) {
                ReusableBitmap reusableBitmap = new ReusableBitmap(bitmapToReuse, bitmapWidth, bitmapHeight);
                // Same lock on the bitmap as in the other paths, for the same reason.
                synchronized (reusableBitmap.getBitmap()) {
                    reusableBitmap.getBitmap().eraseColor(backgroundColor);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                    PageRenderingConfig renderConfig = new PageRenderingConfig(true, excludedAnnotations, noteAnnotationTypes, grayscale, invertColors, false, true, (byte) 0, true, Color.alpha(backgroundColor) < 255);
                    // Draws the whole page over the full bitmap from the origin.
                    document.getPage(pageIndex).nativePage.renderPage(reusableBitmap.getBitmap(), 0, 0, reusableBitmap.getBitmap().getWidth(), reusableBitmap.getBitmap().getHeight(), renderConfig);
                    reusableBitmap.getBitmap().setHasAlpha(Color.alpha(backgroundColor) < 255);
                    if (subscriber.isUnsubscribed()) {
                        reusableBitmap.recycle();
                        return;
                    }
                }
                subscriber.onNext(reusableBitmap.getBitmap());
                subscriber.onCompleted();
            }
        });

        // The live render runs only when the cache read completes empty.
        Observable<Bitmap> renderObservable = renderLiveObservable.subscribeOn(GlobalState.getConfig().renderExecutor.getScheduler(priority));

        // Moves the cache write below onto the IO scheduler so it does not occupy a render thread.
        renderObservable = renderObservable.observeOn(GlobalState.getConfig().ioExecutor.getScheduler(priority));
        renderObservable = renderObservable.doOnNext(new Action1<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                cache.initialize();
                String pageKey = String.format(Locale.US, "d[%s]p[%d]_", document.uid, pageIndex) + keySuffix;
                // Stored under the same key that the read builds, so a later call with the same
                // document, page, size, color and flags hits the cache; the bitmap still flows on
                // downstream after the store.
                PSPDFKitNative.putToCache(pageKey, bitmap);
            }
        });

        // Use the cached page if present, otherwise render it and store it in the cache.
        return cacheReadObservable.
                switchIfEmpty(renderObservable).
                single().
                doOnNext(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        // Elapsed time counts from assembly, so it includes queueing, cache
                        // lookup, rendering and the cache write.
                        long endTime = System.currentTimeMillis();
                        new StringBuilder( "Page rendered in ").append(endTime - startTime)
                                .append(" ms [").
                                append(priority).
                                append("]");
                }
        });
    }

    /**
     * Holds the bitmap for one render and records whether it came from the pool, so recycle knows
     * whether to give it back.
     */
    static final class ReusableBitmap {

        /**
         * Becomes null only when recycle returns a pooled bitmap.
         */
        @Nullable private Bitmap mBitmap;

        private final boolean ownsBitmap;

        /**
         * A null bitmap means one is obtained from the pool at the requested size; a supplied one
         * must match exactly, e.g. a 100 by 200 bitmap with a request of 100 by 100 throws.
         */
        public ReusableBitmap(@Nullable final Bitmap bitmap, final int width, final int height) {
            if (bitmap == null) {
                mBitmap = GlobalState.getSettings().obtainBitmap(width, height);
                ownsBitmap = true;
            } else if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                throw new IllegalArgumentException("Reusable bitmap size doesn't conform to width and height parameters!");
            } else {
                ownsBitmap = false;
                mBitmap = bitmap;
            }

        }

        /**
         * Returns the bitmap to be used.
         * Throws exception if the {@link #recycle()} method has released the bitmap.
         *
         * @return bitmap to be used.
         */
        @NonNull
        public final Bitmap getBitmap() {
            // Only a pooled bitmap can reach this state; a caller's bitmap is never nulled.
            if (mBitmap == null) {
                throw new IllegalStateException("Attempted to use recycled bitmap.");
            }
            return mBitmap;
        }

        /**
         * Returns the bitmap to the bitmap pool if it was obtained from there.
         * A bitmap supplied by the caller is left untouched.
         */
        public final void recycle() {
            if (ownsBitmap) {
                GlobalState.getSettings().recycleBitmap(mBitmap);
                // Cleared so a later getBitmap throws instead of drawing into a bitmap the pool
                // may already have handed out again.
                mBitmap = null;
            }
        }

    }

}
