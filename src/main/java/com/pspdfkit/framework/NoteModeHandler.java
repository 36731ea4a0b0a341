/*
 * Creates a note annotation where the user taps. ACTION_DOWN records the raw screen position. An
 * ACTION_UP within touch slop of that position maps the tap into page coordinates and adds a small
 * note annotation asynchronously. Once it is added, the note editor opens through the event bus
 * and the host is reset. Nothing is drawn and no picker settings are offered.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.Commands;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Note mode allows to add note annotations to the document.
 */
public final class NoteModeHandler implements PageModeHandler {

    @NonNull
    final AnnotationTool host;

    @NonNull
    private Context context;

    /**
     * Raw screen position of the last ACTION_DOWN. It is set to null after a note is created, so a
     * second ACTION_UP cannot create another note.
     */
    @Nullable
    private Point lastTouchPoint;

    private int pageIndex;

    @NonNull
    private PageLayout pageLayout;

    @NonNull
    EventBus eventBus;

    @NonNull
    PSPDFDocument document;

    /**
     * @param host the annotation tool that receives created annotations. Needs to be set.
     */
    public NoteModeHandler(@NonNull AnnotationTool host) {
        this.host = host;
        // The context is read once here, so the host's fragment must already have one when the
        // handler is built.
        this.context = host.getFragment().getContext();
    }

    @Override
    public final void attach(@NonNull PageModeContainer parent, @NonNull EventBus eventBus) {
        pageLayout = parent.getParentView();
        this.eventBus = eventBus;
        document = pageLayout.getState().document;
        pageIndex = pageLayout.getState().pageIndex;

        host.onAnnotationCreated(this);
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        boolean isMoving = false;

        // Compares raw screen coordinates, the same kind stored at ACTION_DOWN.
        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP &&
            lastTouchPoint != null &&
            ViewUtils.isWithinTouchSlop(context, lastTouchPoint.x, lastTouchPoint.y, (int) event.getRawX(), (int) event.getRawY())) {

            // Starts as a zero-size rect at the tap, then inverse-mapped through the PDF-to-view
            // matrix into page coordinates.
            RectF annotationRect = new RectF(event.getX(), event.getY(), event.getX(), event.getY());
            MatrixUtils.inverseMapRect(annotationRect, pageLayout.getPdfToViewMatrix(null));

            // Expand the tapped point into a small rectangle.
            annotationRect.inset(-16, -16);
            // The negative inset grows the rect by 16 page units on each side: a tap mapped to
            // (100, 200) becomes left 84, top 184, right 116, bottom 216.
            final NoteAnnotation annotation = new NoteAnnotation(pageIndex, annotationRect, "", null);

            host.handleAnnotation(annotation);

            // The add runs on the computation scheduler, and the callbacks arrive on the main
            // thread, where the editor command is posted and the host is reset.
            document.getInternal().getAnnotationProvider()
                .addAnnotationToPageAsync(annotation)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {

                    @Override
                    public void onCompleted() {
                        // Display the note editor once the annotation has been added to the page.
                        eventBus.post(new Commands.ShowAnnotationEditor(annotation, true));
                        host.reset();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure the error is only logged and the host is not reset.
                        PDFLog.logErrorNoCodeWithThrowable("NoteCreationHandler", throwable, "Failed to create note annotation.", new Object[0]);
                    }

                    @Override
                    public void onNext(Object items) { }
                });

            lastTouchPoint = null;
            isMoving = true;

        } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
            lastTouchPoint = new Point((int) event.getRawX(), (int) event.getRawY());
            isMoving = true;
        }

        // Returns true for ACTION_DOWN and for a tap that created a note, and false for moves and
        // for an ACTION_UP outside the slop.
        return isMoving;
    }

    @NonNull
    @Override
    public final AnnotationType getAnnotationType() {
        return AnnotationType.NOTE;
    }

    @Override
    public final void onMatrixChanged(@NonNull Matrix matrix) {
        // We don't draw anything for note mode.
    }

    @Override
    public final void draw(Canvas canvas) {
        // We don't draw anything for note mode.
    }

    @Override
    public final boolean activate() {
        host.onAnnotationUpdated(this);
        return false;
    }

    @Override
    public final boolean deactivate() {
        host.onAnnotationDeleted(this);
        return false;
    }

    @Override
    @Nullable
    public final ColorAndThicknessPicker.PickerOptions getSettings() {
        return null;
    }
}
