/*
 * Displays an annotation as a bitmap that is rendered off the main thread at the view's current
 * size. A `needsRender` flag marks a pending render. `setAnnotation`, `refresh` and a large enough
 * size change set it, and the next `onLayout` (or `refresh` directly) starts the render. A render
 * takes a pooled bitmap on the computation scheduler and delivers the result on the main thread.
 * There it replaces and returns the previous bitmap to the pool, then tells the ready callback.
 * Only one render runs at a time; requests made meanwhile are served when it finishes.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.pspdfkit.annotations.Annotation;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public final class AnnotationBitmapView extends ImageView implements AnnotationView<Annotation> {
    @Nullable
    private ReadyCallback readyCallback;
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private Bitmap renderedBitmap;
    @Nullable
    private Annotation annotation;
    private Subscription renderSubscription;
    private boolean needsRender;
    private int lastWidth;
    private int lastHeight;

    public AnnotationBitmapView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rendering waits for layout so that `getWidth` and `getHeight` hold the laid-out size
        // when the render size is taken.
        if (needsRender) {
            renderAnnotation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only marks a render as pending; the next layout pass performs it. Changes of 10 pixels
        // or less are ignored: with a last render at 200x100, a new size of 205x100 keeps the
        // bitmap, while 212x100 triggers a re-render.
        if (!needsRender && bitmap != null) {
            if (Math.abs(w - lastWidth) > 10 || Math.abs(h - lastHeight) > 10) {
                needsRender = true;
            }
        }
    }

    @Override
    public void setAnnotation(@NonNull Annotation annotation) {
        // An equal annotation leaves the layout params and the current bitmap untouched.
        if (this.annotation == null || !this.annotation.equals(annotation)) {
            this.annotation = annotation;
            setLayoutParams(new AnnotationLayout.LayoutParams(this.annotation.getBoundingBox(), AnnotationLayout.LayoutParams.SizingMode.BOUNDING_BOX));

            needsRender = true;
        }
    }

    @Override
    @Nullable
    public Annotation getAnnotation() {
        return annotation;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void refresh() {
        // Unlike `setAnnotation`, this does not wait for layout; it renders straight away with the
        // current view size.
        needsRender = true;
        renderAnnotation();
    }

    @Override
    public void commit() {

    }

    @Override
    public boolean activate() {
        return false;
    }

    @Override
    public void setMatrix(@NonNull Matrix matrix) {

    }

    @Override
    public void setOnReadyForDisplayCallback(@Nullable ReadyCallback callback) {
        this.readyCallback = callback;

        // The callback fires at once only when nothing is pending or in flight; otherwise the
        // render's result handler calls it later.
        if (readyCallback != null && !needsRender && (renderSubscription == null || renderSubscription.isUnsubscribed())) {
            readyCallback.onReadyForDisplay(this);
        }
    }

    private void renderAnnotation() {
        lastWidth = getWidth();
        lastHeight = getHeight();
        final int renderWidth = RectBounds.getRenderWidth(lastWidth, -1, null);
        final int renderHeight = RectBounds.getRenderHeight(lastHeight, -1, null);

        // These early returns leave `needsRender` as it was, so a pending request is retried on
        // the next layout, for example once the view has a non-zero size.
        if (renderWidth == 0 || renderHeight == 0 || annotation == null || annotation.getObjectNumber() == Integer.MIN_VALUE) {
            return;
        }

        // While a render is in flight, no second one is started; the request stays pending until it ends.
        if (renderSubscription == null || renderSubscription.isUnsubscribed()) {
            // Cleared before the render starts, so any request that arrives while it runs sets the
            // flag again and is picked up in the result handler.
            needsRender = false;
            // The deferred body runs at subscription time on the computation thread, so the pooled
            // bitmap is obtained there rather than on the main thread.
            renderSubscription = Observable.defer(new Func0<Observable<Bitmap>>() {
                public Observable<Bitmap> call() {
                    renderedBitmap = GlobalState.getSettings().obtainBitmap(renderWidth, renderHeight);
                    return annotation.renderToBitmapAsync(renderedBitmap);
                }
            }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                public void call(Bitmap renderedBitmap) {
                    // The bitmap being replaced goes back to the shared pool before the new one is
                    // shown.
                    GlobalState.getSettings().recycleBitmap(bitmap);
                    bitmap = renderedBitmap;

                    setImageBitmap(bitmap);
                    // Cleared before the checks below so that `refresh` or `renderAnnotation` can
                    // start a new render immediately.
                    renderSubscription = null;

                    if (readyCallback != null) {
                        readyCallback.onReadyForDisplay(AnnotationBitmapView.this);
                    }

                    // Render again if the bitmap size differs from the requested size.
                    if (renderWidth != renderedBitmap.getWidth() || renderHeight != renderedBitmap.getHeight()) {
                        // `refresh` sets `needsRender` and renders again with the view's current
                        // size.
                        refresh();
                    } else if (needsRender) {
                        // Serves a request such as `setAnnotation` or a size change that arrived
                        // while this render was running.
                        renderAnnotation();
                    }
                }
            }, new Action1<Throwable>() {
                public void call(Throwable throwable) {
                    // Failures are only logged; the ready callback is not called.
                    PDFLog.logErrorWithThrowable(2, "View", throwable, "Could not render annotation: " + annotation);
                }
            });
        }
    }
}
