/*
 * Draws one PDF page and routes the touches on it. onDraw layers the page: the high-res snapshot
 * when ready, otherwise the low-res thumbnail, then the zoomed detail bitmap, the annotation layer
 * and each provider's drawables; if neither base bitmap exists, nothing else is drawn. Touches
 * pass through a gesture chain in which the annotation layer comes before the tap handler. An
 * annotation touch that goes unhandled sets ignoreNextTap, so the next confirmed single tap is
 * dropped. The first low-res render starts in onAttachedToWindow, and page listeners are notified
 * under a lock over a copied list.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;

/**
 * This view is used inside {@link PageLayout} and holds all the annotations, drawing elements, rendered pdf itself
 * for each page.
 *
 */
@SuppressLint("ViewConstructor")
public final class PageView extends View implements Recyclable, PSPDFAnnotationManager.OnAnnotationUpdatedListener {
    /**
     * Integer constants 1 to 3, one for each rendering layer.
     */
    public static final class PageModeValues {
        public final static int LOW_RES_RENDERED = 1;
        public final static int HIGH_RES_RENDERED = 2;
        public final static int DETAIL_RENDERED = 3;
        private final static int[] allModes = {LOW_RES_RENDERED, HIGH_RES_RENDERED, DETAIL_RENDERED};

        protected PageModeValues() {}
    }

    /**
     * Base class for the layers of a page, holding the page and the parameters used to render it.
     */
    public abstract static class PageRenderParams implements Recyclable {
        // The page to retrieve as well as the view on which to draw it.
        public final PageView page;
        public final PageLayout.PageLayoutState state;
        // Various parameters for the rendering process
        public int pageIndex;
        public int backgroundColor;
        public boolean invertColors;
        public boolean toGrayscale;

        /**
         * Copies the page's index and color flags when built. Later changes to these fields affect
         * only this params object.
         */
        public PageRenderParams(final PageView page, final PageLayout.PageLayoutState state) {
            this.page = page;
            this.pageIndex = page.pageIndex;
            this.backgroundColor = page.backgroundColor;
            this.invertColors = page.invertColors;
            this.toGrayscale = page.toGrayscale;
            this.state = state;
        }
    }

    /**
     * A {@link PageView} listener can be informed of basic things like touches.
     */
    public interface PageListener {
        void onPageEvent(@NonNull PageView pageView, @NonNull int eventType);
    }

    public interface PageTouchListener extends PageView.PageListener {
        boolean onPageTouch(MotionEvent event, PointF pdfPoint, Annotation clickedAnnotation);
    }

    final class PageTapHandler extends BaseGestureHandler {
        private PageTapHandler() {}

        @Override
        public final void onDown(final MotionEvent ev) {
        }

        /**
         * Converts the tap to PDF coordinates through the inverse of the PDF-to-view matrix and
         * reports it with no annotation. A tap flagged by ignoreNextTap is dropped once and
         * reported as unhandled.
         */
        @Override
        public final boolean onSingleTapConfirmed(final MotionEvent ev) {
            final boolean eventHandled;
            if (ignoreNextTap) {
                ignoreNextTap = false;
                eventHandled = false;
            } else {
                final PointF pdfCoordinates = new PointF(ev.getX(), ev.getY());
                MatrixUtils.inverseMapPoint(pdfCoordinates, getPDFToPageViewTransformation());
                eventHandled = touchListener.onPageTouch(ev, pdfCoordinates, null);
            }
            return eventHandled;
        }
    }

    /**
     * Layout state passed to every layer, which read zoom, page size and document from it.
     */
    @NonNull public final PageLayout.PageLayoutState state;

    public final int pageIndex;
    @NonNull private final PageTouchListener touchListener;
    @NonNull private final PageLayout pageLayout;
    private final int backgroundColor;
    private final boolean invertColors;
    private final boolean toGrayscale;

    /**
     * Built in the constructor with the annotation layer's receiver ahead of PageTapHandler.
     */
    @NonNull private final BaseGestureHandler.GestureHandlerChain gestureReceiver;

    @NonNull public final List<PageListener> listeners = new ArrayList<>();

    /**
     * Set when an annotation touch goes unhandled, and cleared by the next confirmed single tap.
     */
    private boolean ignoreNextTap = false;

    final class AnnotationTouchHandler implements PageAnnotationLayer.AnnotationTouchListener {
        private AnnotationTouchHandler() {}

        @Override
        public final boolean onAnnotationTouch(final Annotation annotation, final MotionEvent ev, final PointF pdfCoordinates) {
            // Gives the listener the touched annotation. If the listener declines, the following
            // single-tap confirmation is skipped rather than also reported as a plain page tap.
            final boolean eventHandled = touchListener.onPageTouch(ev, pdfCoordinates, annotation);
            ignoreNextTap = !eventHandled;
            return eventHandled;
        }
    }

    // Holds the rendered low resolution thumbnail.
    public LowResSubview pageRenderer;
    // Holds the rendered high resolution version of the page.
    public HighResSubview snapshotLayer;
    // Holds the rendered detail of the zoomed page area.
    public DetailSubview zoomLayer;
    // Draws the page's annotations and handles touches on them.
    public PageAnnotationLayer annotationLayer;
    // Holds the drawables of the registered drawable providers.
    public PageDrawableLayer drawableLayer;

    public PageView(@NonNull final PageLayout pageLayout, @NonNull final PageTouchListener touchListener,
                    @NonNull final PSPDFConfiguration configuration, @NonNull final EventBus eventBus) {
        super(pageLayout.getContext());

        state = pageLayout.getState();
        this.pageLayout = pageLayout;
        pageIndex = state.pageIndex;
        this.touchListener = touchListener;
        // The touch listener is also registered as a page listener, so it receives notifyPageEvent
        // calls.
        addListener(touchListener);
        backgroundColor = configuration.getBackgroundColor();
        invertColors = configuration.isInvertColors();
        toGrayscale = configuration.isToGrayscale();

        // Allocate rendering subviews.
        pageRenderer = new LowResSubview(this, state);
        snapshotLayer = new HighResSubview(this, state);
        zoomLayer = new DetailSubview(this, state);
        annotationLayer = new PageAnnotationLayer(this, state, eventBus, new AnnotationTouchHandler());
        drawableLayer = new PageDrawableLayer(this, state);

        // Order matters: the annotation layer sees each gesture before the plain tap handler does.
        gestureReceiver = new BaseGestureHandler.GestureHandlerChain(Arrays.asList(
                new GestureHandler[]{annotationLayer.gestureReceiver, new PageTapHandler()}));
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Do we have a high-res snapshot ready? => draw that one.
        final boolean hasHighResRenderOnScreen;
        final HighResSubview snapshotLayer = this.snapshotLayer;
        // The snapshot is used only when it is flagged ready and holds a bitmap. It is drawn at
        // the origin and scaled by the current zoom.
        if (snapshotLayer.highResReady.get() && snapshotLayer.bitmap != null) {
            final float zoomScale = snapshotLayer.state.zoomScale;
            canvas.save();
            canvas.scale(zoomScale, zoomScale);
            canvas.drawBitmap(snapshotLayer.bitmap, 0.0F, 0.0F, snapshotLayer.paint);
            canvas.restore();
            hasHighResRenderOnScreen = true;
        } else {
            hasHighResRenderOnScreen = false;
        }

        // No high-res render on screen but low res? => draw that.
        if (!hasHighResRenderOnScreen) {
            final boolean draw;
            final LowResSubview pageRenderer = this.pageRenderer;
            // The low-res bitmap may be smaller than the page. drawBitmap stretches bounds
            // onto the full page-size rect, and an empty bitmap (height 0) is skipped.
            if (pageRenderer.rendered.get() && pageRenderer.bitmap != null && pageRenderer.bitmap.getHeight() > 0) {
                final float zoomScale = pageRenderer.page.getParentView().getState().zoomScale;
                canvas.save();
                canvas.scale(zoomScale, zoomScale);
                canvas.drawBitmap(pageRenderer.bitmap, pageRenderer.bounds, pageRenderer.state.pageSize.toRect(),
                        pageRenderer.paint);
                canvas.restore();
                draw = true;
            } else {
                draw = false;
            }

            // No page at all? => no need for other layers to draw anything.
            if (!draw) {
                // Returning here also skips the zoom, annotation and drawable layers.
                return;
            }
        }

        // Draw sub-layers
        // 1 - Zoom level.
        final DetailSubview zoomLayer = this.zoomLayer;
        // A size of -1 means unset. Each is filled once from the canvas's maximum bitmap size,
        // which is only known while drawing.
        if (zoomLayer.height == -1) {
            zoomLayer.height = canvas.getMaximumBitmapHeight();
        }
        if (zoomLayer.width == -1) {
            zoomLayer.width = canvas.getMaximumBitmapWidth();
        }
        if (zoomLayer.rendered.get() && zoomLayer.bitmap != null) {
            // The detail bitmap was rendered at zoomLayer.scale, and current zoom divided by that
            // scale fits it to the present zoom. For example, rendered at 2 and now shown at 3
            // gives 1.5, and an offset of (100, 50) translates to (-150, -75).
            final float scale = zoomLayer.state.zoomScale / zoomLayer.scale;
            canvas.save();
            canvas.translate(-zoomLayer.offsetX * scale, -zoomLayer.offsetY * scale);
            canvas.scale(scale, scale);
            canvas.drawBitmap(zoomLayer.bitmap, 0.0F, 0.0F, zoomLayer.paint);
            canvas.restore();
        }
        // 2 - Annotations.
        annotationLayer.draw(canvas);
        // 3 - Drawing elements.
        final PageDrawableLayer drawableLayer = this.drawableLayer;
        // The drawable map is read here and rewritten in setDrawableProviders, and both places
        // assert the main thread.
        MainThread.assertMainThread("Page drawables touched from non-main thread.");
        for (final List<PSPDFDrawable> drawables : drawableLayer.drawables.values()) {
            for (final PSPDFDrawable drawable : drawables) {
                drawable.draw(canvas);
            }
        }
    }

    @Override
    public void recycle() {
        // Releases each render layer and the annotation layer, and drops all drawables.
        pageRenderer.recycle();
        snapshotLayer.recycle();
        zoomLayer.recycle();
        annotationLayer.recycle();
        drawableLayer.clearDrawables();
    }

    @Override
    protected boolean verifyDrawable(final Drawable who) {
        // Drawables whose callback is this page are accepted here, so their invalidations redraw
        // the page. Anything else falls back to View's own check.
        final PageDrawableLayer drawableLayer = this.drawableLayer;
        MainThread.assertMainThread("Page drawables touched from non-main thread.");
        for (final List<PSPDFDrawable> drawables : drawableLayer.drawables.values()) {
            for (final PSPDFDrawable drawable : drawables) {
                if (drawable == who) {
                    return true;
                }
            }
        }
        return super.verifyDrawable(who);
    }

    /* METHOD DELEGATES TO PAGE LAYOUT */

    public final void applyMatrix(@NonNull final Matrix matrix) {
        // Delegates to the layout, passing the caller's matrix through.
        pageLayout.getPdfToViewMatrix(matrix);
    }

    /* OBSERVER HANDLING */

    /**
     * Adds a page listener to this view.
     */
    public final void addListener(@NonNull final PageListener listener) {
        // notifyPageEvent holds the same lock and goes over a copy, so a listener may add or
        // remove listeners from inside onPageEvent.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final void removeListener(@NonNull final PageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * This causes a call to every registered listener allowing them to respond to high level events.
     */
    public final void notifyPageEvent(@NonNull final int eventType) {
        // Listeners run while the lock is held, so add and remove calls from other threads wait
        // until every listener has returned.
        synchronized (listeners) {
            for (final PageListener listener : new ArrayList<>(listeners)) {
                listener.onPageEvent(this, eventType);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Initiate first low res render.
        if (getWidth() > 0 && getHeight() > 0) {
            final LowResSubview pageRenderer = this.pageRenderer;
            // Any earlier render still running is cancelled so that only one result fills the
            // thumbnail.
            if (pageRenderer.renderSubscription != null) {
                pageRenderer.renderSubscription.unsubscribe();
                pageRenderer.renderSubscription = null;
            }
            final Rect pageRect = new Rect();
            pageRenderer.state.pageSize.toRect().round(pageRect);
            final Rect maxRect = LowResSubview.LOW_RES_BOUNDS;
            final Rect renderRect;
            // A page smaller than the low-res bounds in both directions renders at its own size.
            if (pageRect.width() < maxRect.width() && pageRect.height() < maxRect.height()) {
                renderRect = new Rect(pageRect);
            } else {
                // Scale the page down to fit into the maximum render area, centered within it.
                final float scale;
                // The limiting side sets the scale: width if the page is relatively wider than the
                // bounds, height otherwise. For example, a 1200x1600 page in 600x600 bounds has
                // ratio 0.75 < 1, so scale = 600/1600 = 0.375, giving 450x600.
                if ((float) pageRect.width() / pageRect.height() >= (float) maxRect.width() / maxRect.height()) {
                    scale = (float) maxRect.width() / pageRect.width();
                } else {
                    scale = (float) maxRect.height() / pageRect.height();
                }
                final int width = (int) (pageRect.width() * scale);
                final int height = (int) (scale * pageRect.height());
                // This is the centering offset within the bounds, for example (600 - 450) / 2 =
                // 75.
                final int left = (int) (maxRect.left + (maxRect.width() - width) / 2.0F);
                final int top = (int) (maxRect.top + (maxRect.height() - height) / 2.0F);
                renderRect = new Rect(left, top, width + left, height + top);
            }
            pageRenderer.bounds = renderRect;
            // Moving the rect to the origin drops that offset, so only its size is used for the
            // bitmap and as the source rect in onDraw.
            pageRenderer.bounds.offsetTo(0, 0);
            final Bitmap bitmap = GlobalState.getSettings().obtainBitmap(pageRenderer.bounds.width(),
                    pageRenderer.bounds.height());
            // Renders into a bitmap obtained from the global settings. Results and errors are
            // handled on the main thread by the success and error actions.
            pageRenderer.renderSubscription = PageRenderer.renderPage(pageRenderer.page.getContext(),
                    pageRenderer.state.document.getInternal(), pageRenderer.pageIndex, bitmap,
                    pageRenderer.backgroundColor, pageRenderer.invertColors, pageRenderer.toGrayscale,
                    pageRenderer.state.getRenderOptions())
                    .delay(0L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LowResSuccessAction(pageRenderer), new LowResErrorAction(pageRenderer));
        }
    }

    public Matrix getPDFToPageViewTransformation() { return pageLayout.getPdfToViewMatrix(null); }

    public PageLayout getParentView() { return pageLayout; }

    @NonNull public GestureHandler getGestureReceiver() { return gestureReceiver; }

    public void setDrawableProviders(final List<PSPDFDrawableProvider> drawableProviders) {
        final PageDrawableLayer drawableLayer = this.drawableLayer;
        // Replaces every drawable. The old set is cleared; then for each provider the layer
        // registers as observer, a null list becomes empty, and each drawable gets the current
        // matrix and this page as callback before being stored under its provider.
        MainThread.assertMainThread("Page drawables touched from non-main thread.");
        drawableLayer.clearDrawables();
        for (final PSPDFDrawableProvider provider : drawableProviders) {
            provider.registerDrawableProviderObserver(drawableLayer);
            List<PSPDFDrawable> drawablesForPage = provider.getDrawablesForPage(drawableLayer.page.getContext(),
                    drawableLayer.state.document, drawableLayer.state.pageIndex);
            if (drawablesForPage == null) {
                drawablesForPage = Collections.emptyList();
            }
            for (final PSPDFDrawable drawable : drawablesForPage) {
                drawable.updatePDFToViewTransformation(drawableLayer.pdfToViewMatrix);
                drawable.setCallback(drawableLayer.page);
            }
            drawableLayer.drawables.put(provider, drawablesForPage);
        }
    }

    @Override
    public boolean performClick() {
        // Reports a click with no event, point or annotation. The listener's result is ignored,
        // and the click always counts as handled.
        touchListener.onPageTouch(null, null, null);
        return true;
    }

    /* ANNOTATION HANDLING */

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // Forwards annotation updates to the annotation layer.
        annotationLayer.onAnnotationUpdated(annotation);
    }
}
