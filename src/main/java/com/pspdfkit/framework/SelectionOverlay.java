package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;
import com.pspdfkit.utils.Size;

import java.util.EnumMap;
import java.util.Map;

/**
 * The frame around the selected annotation views of a page: it holds those views, draws a border
 * and the eight scale handles, and tells the page editor where the handles are. It is placed on
 * the page by the union of its views' rects, in PDF coordinates.
 */
public final class SelectionOverlay extends AnnotationLayout {

    public enum Handle {
        TopLeft, TopCenter, TopRight, CenterLeft, CenterRight, BottomLeft, BottomCenter, BottomRight
    }

    /** Which edges of the selection stay where they are while dragging. */
    public static final class ResizeDirection {
        public final boolean lockTop;
        public final boolean lockRight;
        public final boolean lockLeft;
        public final boolean lockBottom;

        public ResizeDirection(boolean lockTop, boolean lockRight, boolean lockLeft, boolean lockBottom) {
            this.lockTop = lockTop;
            this.lockRight = lockRight;
            this.lockLeft = lockLeft;
            this.lockBottom = lockBottom;
        }

        /** No edge locked: the whole selection moves. */
        @NonNull
        public static ResizeDirection moveOnly() {
            return new ResizeDirection(false, false, false, false);
        }
    }

    /** Smallest size, in PDF points, a resize may leave. */
    private static final float MINIMUM_SIZE = 10f;

    @NonNull private final PageLayout pageLayout;
    @NonNull private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @NonNull private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;

    /** Handle centers, relative to this view. */
    @NonNull final Map<Handle, Point> handlePositions = new EnumMap<>(Handle.class);
    final float handleTouchRadius;
    @NonNull final Size minimumSize = new Size(MINIMUM_SIZE, MINIMUM_SIZE);
    /** The page, in PDF coordinates (top above bottom). */
    @NonNull PageRect pageBounds = new PageRect(new RectF());
    boolean interactionLocked;
    final boolean resizable;
    boolean handlesVisible = true;
    boolean verticalResizeEnabled = true;
    boolean horizontalResizeEnabled = true;

    private boolean interacting;
    private float downX;
    private float downY;

    public SelectionOverlay(@NonNull PageLayout pageLayout, @NonNull AnnotationEditingConfiguration configuration) {
        super(pageLayout.getContext());
        this.pageLayout = pageLayout;
        Context context = pageLayout.getContext();
        resizable = configuration.getSelectionResizeEnabled();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(configuration.getSelectionBorderColor());
        borderPaint.setStrokeWidth(configuration.getSelectionBorderWidth());
        handlePaint.setColor(configuration.getSelectionScaleHandleColor());
        handleTouchRadius = ViewUtils.dpToPx(context, 16);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /** Moves every edge of the rect by its own delta. */
    public static void offsetEdges(@NonNull RectF rect, float left, float top, float right, float bottom) {
        rect.left += left;
        rect.top += top;
        rect.right += right;
        rect.bottom += bottom;
    }

    /** Holds the views and places the overlay around them. */
    public void setSelectedViews(@NonNull AnnotationView... views) {
        removeAllViews();
        RectF union = null;
        for (AnnotationView view : views) {
            RectF box = view.getAnnotation().getBoundingBox();
            if (union == null) {
                union = new RectF(box);
            } else {
                // PDF rects keep top above bottom, so the union is taken by hand.
                union.set(Math.min(union.left, box.left), Math.max(union.top, box.top),
                        Math.max(union.right, box.right), Math.min(union.bottom, box.bottom));
            }
            addView(view.getView());
        }
        Size pageSize = pageLayout.getState().document.getPageSize(pageLayout.getState().pageIndex);
        pageBounds = new PageRect(new RectF(0, pageSize.height, pageSize.width, 0));
        setLayoutParams(new AnnotationLayout.LayoutParams(union == null ? new RectF() : union,
                AnnotationLayout.LayoutParams.SizingMode.FIXED));
    }

    @Override
    public AnnotationLayout.LayoutParams getLayoutParams() {
        return (AnnotationLayout.LayoutParams) super.getLayoutParams();
    }

    /** The page's matrix, moved to this view's origin on the page. */
    @Override
    public Matrix getPdfToViewMatrix(Matrix matrix) {
        Matrix result = pageLayout.getPdfToViewMatrix(matrix);
        RectF screen = getLayoutParams().bounds.getScreenRect();
        result.postTranslate(-Math.min(screen.left, screen.right), -Math.min(screen.top, screen.bottom));
        return result;
    }

    /** Whether the event, in page-layout coordinates, falls on the overlay or one of its handles. */
    public boolean containsTouch(@NonNull MotionEvent event) {
        if (getParent() == null || getVisibility() != View.VISIBLE) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        return x >= getLeft() - handleTouchRadius && x <= getRight() + handleTouchRadius
                && y >= getTop() - handleTouchRadius && y <= getBottom() + handleTouchRadius;
    }

    /** Whether the last touch on the overlay moved past the touch slop. */
    public boolean isInteracting() {
        return interacting;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                interacting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    interacting = true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int w = r - l;
        int h = b - t;
        handlePositions.put(Handle.TopLeft, new Point(0, 0));
        handlePositions.put(Handle.TopCenter, new Point(w / 2, 0));
        handlePositions.put(Handle.TopRight, new Point(w, 0));
        handlePositions.put(Handle.CenterLeft, new Point(0, h / 2));
        handlePositions.put(Handle.CenterRight, new Point(w, h / 2));
        handlePositions.put(Handle.BottomLeft, new Point(0, h));
        handlePositions.put(Handle.BottomCenter, new Point(w / 2, h));
        handlePositions.put(Handle.BottomRight, new Point(w, h));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
        if (resizable && handlesVisible && !interactionLocked) {
            float radius = handleTouchRadius / 3;
            for (Map.Entry<Handle, Point> entry : handlePositions.entrySet()) {
                Point point = entry.getValue();
                canvas.drawCircle(point.x, point.y, radius, handlePaint);
                canvas.drawCircle(point.x, point.y, radius, borderPaint);
            }
        }
    }
}
