/*
 * Loads the annotations of one page off the main thread, keeps the latest list and shares it with
 * the page editor, draws note icons on the page canvas and answers single taps on links and notes.
 * The gesture handler maps a tap from page view to PDF coordinates, finds the topmost hit and
 * passes it to the touch listener. onAnnotationUpdated reloads the list when an annotation of this
 * page changes, and recycle drops the pending load and the list.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The annotations of a page as the page view shows and touches them: note annotations are drawn as
 * their icon, and a tap on an annotation (a link, a note) goes to the touch listener.
 */
public final class PageAnnotationLayer extends PageView.PageRenderParams {

    /** Hears taps on annotations; whether the tap was used. */
    public interface AnnotationTouchListener {
        boolean onAnnotationTouch(Annotation annotation, MotionEvent event, PointF pdfCoordinates);
    }

    @NonNull public final GestureHandler gestureReceiver;
    @NonNull private final AnnotationTouchListener touchListener;
    /**
     * Replaced whole by each load; starts empty, so draw and taps find nothing until the first
     * load ends.
     */
    @NonNull private List<Annotation> annotations = new ArrayList<>();
    /**
     * The pending load; cancelled before a new one starts and on recycle, so an older result
     * cannot replace a newer one.
     */
    @Nullable private Subscription loading;
    /**
     * Reused on each draw for the PDF to page view mapping.
     */
    private final Matrix matrix = new Matrix();

    public PageAnnotationLayer(@NonNull PageView page, @NonNull PageLayout.PageLayoutState state, @NonNull EventBus eventBus,
                               @NonNull AnnotationTouchListener touchListener) {
        super(page, state);
        this.touchListener = touchListener;
        this.gestureReceiver = new BaseGestureHandler() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                PointF pdfPoint = new PointF(event.getX(), event.getY());
                // The inverse of the PDF to page view transform turns the view point into PDF
                // coordinates in place.
                MatrixUtils.inverseMapPoint(pdfPoint, PageAnnotationLayer.this.page.getPDFToPageViewTransformation());
                Annotation touched = annotationAt(pdfPoint);
                // A tap on no link or note is not used; for a hit, the listener decides.
                return touched != null && PageAnnotationLayer.this.touchListener.onAnnotationTouch(touched, event, pdfPoint);
            }
        };
        // Loading starts as soon as the layer is made.
        load();
    }

    private void load() {
        if (loading != null) {
            loading.unsubscribe();
        }
        // Results arrive on the main thread, where the list is swapped, handed to the page editor
        // and the page redrawn; a failed load is only logged and the old list stays.
        loading = state.document.getAnnotationProvider().getAnnotationsAsync(pageIndex)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Annotation>>() {
                    @Override
                    public void call(List<Annotation> loaded) {
                        annotations = loaded;
                        page.getParentView().getPageEditor().annotations = loaded;
                        page.invalidate();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        PDFLog.logErrorNoCodeWithThrowable("PSPDFKit.PageAnnotationLayer", error, "Annotations cannot be read.");
                    }
                });
    }

    /** The topmost link or note annotation whose box holds the PDF point. */
    @Nullable
    private Annotation annotationAt(@NonNull PointF pdfPoint) {
        // Walks from the end of the list, so where boxes overlap the annotation later in the list
        // wins, matching draw, which paints in list order.
        for (int i = annotations.size() - 1; i >= 0; i--) {
            Annotation annotation = annotations.get(i);
            if (annotation.getType() != AnnotationType.LINK && annotation.getType() != AnnotationType.NOTE) {
                continue;
            }
            RectF box = annotation.getBoundingBox();
            // Top and bottom are compared through min and max, since either may hold the larger
            // value in a PDF box; points on an edge count as inside.
            if (pdfPoint.x >= box.left && pdfPoint.x <= box.right
                    && pdfPoint.y <= Math.max(box.top, box.bottom) && pdfPoint.y >= Math.min(box.top, box.bottom)) {
                return annotation;
            }
        }
        return null;
    }

    /** Draws each note annotation's icon over its box; the core leaves note icons to the viewer. */
    public void draw(@NonNull Canvas canvas) {
        page.applyMatrix(matrix);
        for (Annotation annotation : annotations) {
            // Skips annotations other than notes, and notes whose object number the render options
            // contain.
            if (!(annotation instanceof NoteAnnotation) || state.getRenderOptions() != null
                    && state.getRenderOptions().contains(annotation.getObjectNumber())) {
                continue;
            }
            Drawable icon = ContextCompat.getDrawable(page.getContext(), AnnotationResources.getIconResId(
                    ((NoteAnnotation) annotation).getIconName() == null ? "Note" : ((NoteAnnotation) annotation).getIconName()));
            if (icon == null) {
                continue;
            }
            RectF screen = new RectF();
            MatrixUtils.copyAndMapRect(annotation.getBoundingBox(), screen, matrix);
            // sort orders the mapped edges, since the mapping can flip the y axis and leave top
            // below bottom.
            screen.sort();
            icon.setBounds((int) screen.left, (int) screen.top, (int) screen.right, (int) screen.bottom);
            icon.draw(canvas);
        }
    }

    /** Reads the page's annotations again and draws the page with the change. */
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        // Only a change on this page reloads it.
        if (annotation.getPageNumber() == pageIndex) {
            load();
            page.getParentView().refresh(true);
        }
    }

    @Override
    public void recycle() {
        if (loading != null) {
            loading.unsubscribe();
            loading = null;
        }
        // A new empty list, so nothing is drawn or hit until another load ends.
        annotations = new ArrayList<>();
    }
}
