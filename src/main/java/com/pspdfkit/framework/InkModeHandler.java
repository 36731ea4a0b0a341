/*
 * Collects freehand strokes from touch input on one page and turns them into ink annotations.
 * Touch events build InkStroke objects whose points are stored divided by the zoom scale. A
 * finished stroke schedules a debounced background render of all finished strokes into a
 * BitmapCache sized to the visible rect. draw() copies that bitmap to the screen when it still
 * matches the visible rect, otherwise it paints the stored paths directly, and it paints strokes
 * not yet rendered on top. activate() and deactivate() both cancel rendering and convert the
 * strokes into annotations, grouping consecutive strokes of equal color and width.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.Subscription;
import rx.functions.Action0;

/**
 * Page mode handler for drawing ink. Strokes are collected while drawing and turned into ink annotations
 * when the handler is activated or deactivated.
 */
public final class InkModeHandler implements PageModeHandler {

    /**
     * Stroke lifecycle. A stroke is IDLE while the finger is down and FINISHED once it has ended
     * and waits for the background render. It is RENDERED once it is in the cached bitmap, and
     * from then on draw() stops painting it separately.
     */
    static final class StrokeState {

        public static final int IDLE = 1;

        public static final int FINISHED = 2;

        public static final int RENDERED = 3;

        private static final int[] values = new int[]{IDLE, FINISHED, RENDERED};
    }

    /**
     * Off-screen bitmap of finished strokes for the area in dirtyRect. It is used for drawing only
     * while dirty is true, which the render task sets last and cancelRendering clears.
     */
    final class BitmapCache {

        @Nullable
        Bitmap bitmap;

        @Nullable
        Canvas canvas;

        /**
         * The visible rect, in view coordinates, that the bitmap was last rendered for; draw() and
         * onMatrixChanged compare it with the current visible rect.
         */
        @NonNull
        Rect dirtyRect = new Rect();

        boolean dirty = false;

        Paint paint;

        public BitmapCache(Paint paint) {
            // Copies the handler's paint because drawStroke changes the color and stroke width of
            // whatever paint it gets. Without the copy, the background render and draw() on the UI
            // thread would change one shared Paint.
            this.paint = new Paint(paint);
        }
    }

    final class InkStroke {

        /**
         * Only the initial capacity of the point list; the ArrayList grows past it.
         */
        private final int maxPoints = 500;

        final int  color;

        final int  lineWidth;

        /**
         * Points in unscaled coordinates, that is, view coordinates divided by the zoom scale in
         * effect when each point was added.
         */
        List<PointF> points = new ArrayList<>(maxPoints);

        /**
         * Smoothed outline of the points in the same unscaled coordinates, built up one segment at
         * a time by addPoint.
         */
        Path path = new Path();

        int state = StrokeState.IDLE;

        /**
         * This path and the matrix below are reused on every draw so that drawing does not
         * allocate.
         */
        private final Path scratchPath = new Path();

        private final Matrix scratchMatrix = new Matrix();

        public InkStroke(int color, int lineWidth) {
            this.color = color;
            this.lineWidth = lineWidth;
        }

        protected final void addPoint(PointF point) {
            // Changes the caller's PointF in place. At zoomScale 2, a touch at (300, 100) is
            // stored as (150, 50), so the stroke stays on the same spot of the page when the zoom
            // changes.
            point.set(point.x / zoomScale, point.y / zoomScale); // Points are always added unscaled.
            if (points.isEmpty()) {
                path.moveTo(point.x, point.y);
            } else {
                PointF prev = points.get(points.size() - 1);
                // Uses the previous point as the control point and the midpoint as the end, which
                // smooths corners. From prev (0, 0) and new (10, 4) the curve ends at (5, 2), so
                // the path trails the newest point by half a segment.
                path.quadTo(prev.x, prev.y, (prev.x + point.x) / 2.0f, (prev.y + point.y) / 2.0f);
            }
            points.add(point);
        }

        protected final void drawStroke(@NonNull Canvas canvas, @NonNull Paint paint, @NonNull Matrix matrix) {
            paint.setColor(color);
            // The width is lineWidth scaled by the matrix, so it follows the page zoom.
            paint.setStrokeWidth(MatrixUtils.scaleFloat(lineWidth, matrix));
            // A path holding only a moveTo draws nothing, so a one-point stroke is drawn as a
            // point; with the round cap set in the constructor it shows as a dot.
            if (points.size() == 1) {
                PointF point = points.get(0);
                canvas.drawPoint(point.x * zoomScale, point.y * zoomScale, paint);
            } else {
                // Scales the unscaled path back to view coordinates at the current zoom without
                // changing the stored path.
                scratchMatrix.setScale(zoomScale, zoomScale);
                path.transform(scratchMatrix, scratchPath);
                canvas.drawPath(scratchPath, paint);
            }
        }

        // Returns the stroke's points mapped through the given matrix.
        protected final List<PointF> getTransformedPoints(@NonNull Matrix matrix) {
            List<PointF> result = new ArrayList<>(points.size());
            for (PointF point : points) {
                result.add(new PointF(point.x * zoomScale, point.y * zoomScale)); // Convert back to scaled coordinates.
            }
            // Applies the inverse of the matrix. With the handler's PDF-to-view matrix this yields
            // page coordinates, which createAnnotations passes to InkAnnotation.setLines.
            MatrixUtils.inverseMapPoints(result, matrix);
            return result;
        }
    }

    PageModeContainer viewHolder;

    PageLayout      pageLayout;

    private PSPDFDocument document;

    @IntRange(from = 0)
    private int     pageIndex;

    private EventBus eventBus;

    @NonNull
    private final AnnotationTool host;

    /**
     * Last accepted touch position. ACTION_MOVE adds a point only after the finger moves more than
     * 4 pixels from it on either axis.
     */
    private float lastX;

    private float lastY;

    /**
     * Set once a move leaves the layout bounds. While it is set, further moves outside are
     * dropped, and the next move inside starts a new stroke.
     */
    private boolean outOfBounds = false;

    /**
     * The stroke receiving points; set to null by ACTION_CANCEL.
     */
    @Nullable
    private InkStroke currentStroke;

    /**
     * Refreshed from the page layout in attach, onMatrixChanged and draw.
     */
    final Rect visibleRect = new Rect();

    /**
     * InkStroke reads this each time it adds, draws or transforms points, so stored points depend
     * on the zoom at the moment they were added.
     */
    float zoomScale;

    /**
     * The handler's own matrix, filled from the layout in attach and overwritten with set() in
     * onMatrixChanged.
     */
    @NonNull
    Matrix matrix = new Matrix();

    @NonNull
    protected final Paint paint = new Paint();

    /**
     * All strokes of the session in drawing order; createAnnotations relies on this order to group
     * neighbors.
     */
    @NonNull
    final List<InkStroke> strokes = new ArrayList<>();

    BitmapCache cache;

    /**
     * Subscription of the background render in progress; the render sets it back to null when it
     * finishes.
     */
    Subscription pendingTask;

    /**
     * Layout that already has this handler's page listener, so activate() adds at most one
     * listener per layout.
     */
    @Nullable
    private PageLayout listenedLayout;

    public InkModeHandler(@NonNull AnnotationTool host) {
        this.host = host;
        // Round joins and caps smooth stroke corners and give one-point strokes a round shape.
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The cache copies the paint only after all settings above are applied, so its copy
        // carries them too.
        cache = new BitmapCache(paint);
    }

    @Override
    public final void attach(@NonNull PageModeContainer parent, EventBus eventBus) {
        viewHolder = parent;
        pageLayout = parent.getParentView();
        pageIndex = pageLayout.getState().pageIndex;
        document = pageLayout.getState().document;
        this.eventBus = eventBus;
        pageLayout.getPdfToViewMatrix(matrix);
        pageLayout.getLocalVisibleRect(visibleRect);
        zoomScale = pageLayout.getState().zoomScale;
        host.onAnnotationCreated(this);
    }

    private Runnable renderTask = new Runnable() {

        @Override
        public final void run() {
            // Marks the current bitmap invalid and unsubscribes an older render before starting
            // this one.
            cancelRendering();

            // Render the strokes into the cached bitmap in the background.
            final BitmapCache cache = InkModeHandler.this.cache;
            final Rect visibleRect = InkModeHandler.this.visibleRect;
            // Copies the list because touch handling keeps adding strokes on the UI thread while
            // this list is walked on a background thread. The Rect and Matrix are the handler's
            // own objects, not copies.
            final List<InkStroke> strokes = new ArrayList<>(InkModeHandler.this.strokes);
            final Matrix matrix = InkModeHandler.this.matrix;
            Completable task = Completable.fromAction(new Action0() {

                @Override
                public final void call() {
                    // The flag is cleared first, so when there are no strokes draw() falls back to
                    // painting paths directly.
                    cache.dirty = false;
                    if (strokes.isEmpty()) {
                        return;
                    }

                    // Make sure the Bitmap has the right size in relation to the visibleRect.
                    if (cache.bitmap == null || cache.bitmap.getWidth() != visibleRect.width() || cache.bitmap.getHeight() != visibleRect.height()) {
                        // The bitmap is reused across renders and reallocated only when the
                        // visible size changes.
                        cache.bitmap = Bitmap.createBitmap(visibleRect.width(), visibleRect.height(), Bitmap.Config.ARGB_8888);
                    }
                    cache.canvas = new Canvas(cache.bitmap);
                    cache.canvas.save();
                    // Shifts view coordinates into bitmap coordinates. With visibleRect left 200
                    // and top 300, a stroke point at (250, 350) lands at (50, 50) in the bitmap.
                    cache.canvas.translate(-visibleRect.left, -visibleRect.top);
                    cache.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); // Make sure the bitmap is cleared.

                    for (InkStroke stroke : strokes) {
                        // IDLE strokes are still being drawn and are skipped here; draw() keeps
                        // painting them on top.
                        if (stroke.state != StrokeState.IDLE) {
                            stroke.drawStroke(cache.canvas, cache.paint, matrix);
                            stroke.state = StrokeState.RENDERED;
                        }
                    }
                    cache.canvas.restore();
                    // Records the area the bitmap covers before marking it valid, so draw() can
                    // tell whether it still fits the view.
                    cache.dirtyRect.set(visibleRect);
                    cache.dirty = true;
                    pendingTask = null;
                    // Requests a redraw so the new bitmap takes the place of the strokes that were
                    // drawn directly.
                    viewHolder.refresh();
                }
            });
            pendingTask = task.subscribeOn(GlobalState.getConfig().threadPool.getScheduler(10)).subscribe();
        }
    };

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        // The method returns true for every action, so the handler consumes all events it
        // receives.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: {
                startStroke(event.getX(), event.getY());
                viewHolder.refresh();
                break;
            }
            case MotionEvent.ACTION_UP: {
                finishStroke();
                break;
            }
            // CANCEL drops the unfinished stroke entirely instead of finishing it.
            case MotionEvent.ACTION_CANCEL: {
                if (currentStroke !=  null) {
                    strokes.remove(currentStroke);
                    currentStroke = null;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                float y = event.getY();

                // The bounds are the layout's own width and height, in the same view coordinates
                // as the event.
                boolean isInRange = MathUtils.isInRange(x, pageLayout.getWidth());
                isInRange = isInRange && MathUtils.isInRange(y, pageLayout.getHeight());

                if (!isInRange) {
                    if (!outOfBounds) {
                        outOfBounds = true;
                        // The first move outside is clamped to the edge so the stroke ends on the
                        // border; with a width of 800, x = 830 becomes 800.
                        x = MathUtils.clampFloat(x, 0, pageLayout.getWidth());
                        y = MathUtils.clampFloat(y, 0, pageLayout.getHeight());
                    } else {
                        // Later moves outside the page are ignored until the finger comes back.
                        viewHolder.refresh();
                        break; // Don't add points if out of bounds
                    }
                } else if (outOfBounds) {
                    // Coming back inside starts a new stroke at the entry point. startStroke
                    // already adds that point and resets lastX and lastY, so the distance check
                    // below adds nothing more for it.
                    startStroke(x, y);
                }

                float dx = Math.abs(x - lastX);
                float dy = Math.abs(y - lastY);
                // The clamped edge point is always added, whatever the distance. Otherwise, with
                // lastX at 100 and y unchanged, a move to x 103 is skipped while a move to x 105
                // is added.
                if (outOfBounds || dx > 4.0f || dy > 4.0f) {
                    if (currentStroke != null) {
                        currentStroke.addPoint(new PointF(x, y));
                    }
                    lastX = x;
                    lastY = y;
                    if (outOfBounds) {
                        // The stroke ends at the edge and is queued for rendering.
                        finishStroke();
                    }
                }
                viewHolder.refresh();
                break;
            }
        }

        return true;
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
        // The visible rect and zoom come from the layout, not from the matrix passed in.
        pageLayout.getLocalVisibleRect(visibleRect);
        zoomScale = pageLayout.getState().zoomScale;
        if (!this.matrix.equals(matrix)) {
            this.matrix.set(matrix);
        }
        // Re-renders only when the cached bitmap covers a different visible area, and the render
        // goes through the debounced scheduleRedraw.
        if (!cache.dirtyRect.equals(visibleRect)) {
            scheduleRedraw();
        }
    }

    /**
     * Draws the cached bitmap if it matches the visible area, otherwise draws all paths directly.
     * Strokes that have not been rendered into the cache yet are drawn on top.
     */
    @Override
    public final void draw(Canvas canvas) {
        pageLayout.getLocalVisibleRect(visibleRect);
        zoomScale = pageLayout.getState().zoomScale;

        // If bitmap is available and still up to date, use it.
        if (cache.dirty && cache.bitmap != null && cache.dirtyRect.equals(visibleRect)) {
            canvas.save();
            canvas.translate(visibleRect.left, visibleRect.top); // bitmap is defined in screen coords.
            canvas.drawBitmap(cache.bitmap, 0, 0, null);
        }
        // Otherwise directly draw paths.
        else {
            canvas.save();
            canvas.clipRect(visibleRect, Region.Op.INTERSECT);
            // Stored paths are unscaled, so the canvas is scaled by the zoom instead of each path.
            canvas.scale(zoomScale, zoomScale);

            for (InkStroke stroke : strokes) {
                paint.setColor(stroke.color);
                // Divides by zoomScale to undo the canvas scale. A width scaled to 6 pixels at
                // zoom 2 is set as 3 and then drawn at 6.
                paint.setStrokeWidth(MatrixUtils.scaleFloat(stroke.lineWidth, matrix) / zoomScale);
                if (stroke.points.size() == 1) {
                    canvas.drawPoint(stroke.points.get(0).x, stroke.points.get(0).y, paint);
                } else {
                    canvas.drawPath(stroke.path, paint);
                }
            }
        }

        // Both branches call save(), so this one restore() balances them before the strokes below
        // are painted in plain view coordinates.
        canvas.restore();
        for (InkStroke stroke : strokes) {
            // IDLE strokes, and FINISHED ones waiting for the render, are painted with drawStroke,
            // which applies the zoom itself.
            if (stroke.state != StrokeState.RENDERED) {
                stroke.drawStroke(canvas, paint, matrix);
            }
        }
    }

    @Override
    @NonNull
    public final AnnotationType getAnnotationType() {
        return AnnotationType.INK;
    }

    private void startStroke(float x, float y) {
        outOfBounds = false;
        lastX = x;
        lastY = y;
        // Color and width are read from the host when a stroke starts, so changing them
        // mid-session affects only later strokes.
        currentStroke = new InkStroke(host.getColor(), host.width);
        currentStroke.addPoint(new PointF(x, y));
        strokes.add(currentStroke);
    }

    private void finishStroke() {
        if (currentStroke != null) {
            // A render is scheduled even when there is no current stroke.
            currentStroke.state = StrokeState.FINISHED;
        }
        scheduleRedraw();
    }

    @Override
    public final boolean activate() {
        // Stops a pending render before the strokes are turned into annotations.
        cancelRendering();
        createAnnotations();
        viewHolder.setPageModeHandlerViewHolder(this);
        if (listenedLayout != pageLayout) {
            listenedLayout = pageLayout;
            pageLayout.addPageListener(new PageView.PageListener() {

                @Override
                public final void onPageEvent(@NonNull PageView view, @NonNull int pageEventType) {
                    // Any page event turns the mode off and clears the container's pending
                    // handler.
                    pageLayout.setModeEnabled(false);
                    viewHolder.pendingModeHandler = null;
                }
            });
        }
        host.onAnnotationUpdated(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        cancelRendering();
        createAnnotations();
        viewHolder.pendingModeHandler = null;
        host.onAnnotationDeleted(this);
        return false;
    }

    @Override
    @Nullable
    public final ColorAndThicknessPicker.PickerOptions getSettings() {
        ColorAndThicknessPicker.PickerOptions settings = new ColorAndThicknessPicker.PickerOptions();
        settings.hasColorPicker = true;
        settings.hasThicknessPicker = true;
        settings.label = pageLayout.getContext().getString(R.string.pspdf__picker_thickness);
        return settings;
    }

    /**
     * Groups consecutive strokes with equal color and width into one annotation, with one line per
     * stroke. Red/2, red/2, blue/2 gives two annotations, the first with two lines; red, blue, red
     * gives three, since only neighbors are merged.
     */
    private void createAnnotations() {
        if (!strokes.isEmpty()) {
            List<InkAnnotation> annotations = new ArrayList<>(strokes.size());
            InkAnnotation current = null;
            List<List<PointF>> currentLines = null;
            for (InkStroke stroke : strokes) {
                if (current == null || current.getColor() != stroke.color || current.getLineWidth() != stroke.lineWidth) {
                    current = new InkAnnotation(pageIndex);
                    annotations.add(current);
                    host.handleAnnotation(current);
                    current.setColor(stroke.color);
                    current.setLineWidth(stroke.lineWidth);
                    currentLines = new ArrayList<>();
                }
                // Points are converted to page coordinates through getTransformedPoints, and
                // setLines receives the growing list after each stroke.
                currentLines.add(stroke.getTransformedPoints(matrix));
                current.setLines(currentLines);
                new StringBuilder("Lines: ").append(currentLines);
            }
            for (InkAnnotation annotation : annotations) {
                // Annotations without lines are not added to the document.
                if (annotation.getLines().size() == 0) {
                    continue;
                }
                // Each annotation is added to the page's annotation provider, prepared, then saved
                // with a notification through the host's annotation manager.
                document.getInternal().getAnnotationProvider().addAnnotationToPage(annotation);
                annotation.prepareForSave();
                AnnotationResources.saveAndNotify(pageLayout.getContext(), document.getInternal(), host.getAnnotationManager(), annotation);
            }
            new StringBuilder("Created ").append(annotations.size()).append(" ink annotations from the drawing session.");
        }
    }

    /**
     * Invalidates the cached bitmap and cancels any running rendering task.
     */
    final void cancelRendering() {
        cache.dirty = false;
        if (pendingTask != null) {
            pendingTask.unsubscribe();
        }
    }

    /**
     * Schedules rendering the strokes into the cached bitmap after a short delay,
     * replacing any request that is still pending.
     */
    private void scheduleRedraw() {
        pageLayout.removeCallbacks(renderTask);
        // Debounces rendering. For two calls 50 ms apart, the earlier post is removed and a single
        // render runs 100 ms after the second call, on the thread that runs the layout's posted
        // work.
        pageLayout.postDelayed(renderTask, 100);
    }
}
