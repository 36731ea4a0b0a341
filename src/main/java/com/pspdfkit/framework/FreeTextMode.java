/*
 * Lets the user place a free text annotation by tapping a page. A tap within touch slop, while
 * nothing is being edited, builds a box of 80dp times zoom at the tap point, clamps it to the page
 * in PDF coordinates, adds an empty FreeTextAnnotation asynchronously and then hands it to the
 * page editor for typing. While freeTextAnnotation is set, touches go to the page editor and tool
 * color or size changes are applied to it. On deselect or activate, an annotation with empty
 * contents is removed and any other is saved; deactivate does only the removal step. attach must
 * run first, since it sets pageLayout and document.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.utils.Size;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Mode for creating free text annotations by tapping on the page; a new
 * annotation is created for each edit action.
 */
public class FreeTextMode implements AnnotationTool.ChangeListener, PageModeHandler, PSPDFAnnotationManager.OnAnnotationDeselectedListener, PSPDFAnnotationManager.OnAnnotationUpdatedListener {
    /**
     * Tool state shared with the mode. It supplies the color, the text size (width), the
     * annotation manager and the change-listener list this mode joins in attach.
     */
    @NonNull
    final AnnotationTool modeContext;

    /**
     * The annotation currently being edited, or null. While it is set, taps do not create another
     * one and touch events go to the page editor. onAnnotationDeselected clears it.
     */
    @Nullable
    FreeTextAnnotation freeTextAnnotation = null;

    /**
     * Taken from the tool's fragment at construction and used only for the touch-slop check in
     * onTouchEvent.
     */
    @NonNull
    private Context context;
    private PageLayout pageLayout;
    @Nullable
    private PSPDFDocument document;
    /**
     * Raw screen position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a
     * drag. It is null until the first down event.
     */
    @Nullable
    private Point downPoint;
    /**
     * Set once the new annotation has been given to the page editor, so later updates of the same
     * annotation do not add it again.
     */
    private boolean updatePending = false;

    public FreeTextMode(@NonNull final AnnotationTool modeContext) {
        this.modeContext = modeContext;
        context = modeContext.getFragment().getContext();
    }

    @Override
    public final void attach(@NonNull final PageModeContainer container, @NonNull final EventBus eventBus) {
        // pageLayout and document are set only here, so every other method assumes attach has
        // already run.
        pageLayout = container.getParentView();
        document = pageLayout.getState().document;
        // Only the change and deselect listeners are registered now. The update listener is added
        // later, in the completion callback that runs once a new annotation reaches the page.
        modeContext.changeListeners.add(this);
        modeContext.getAnnotationManager().registerAnnotationDeselectedListener(this);
        modeContext.onAnnotationCreated(this);
    }

    /* MODE HANDLER CODE */

    private boolean removeEmptyAnnotation() {
        // Starts asynchronous removal and returns true when the edited annotation has no text;
        // callers then skip their own save, because the completion callback saves the removed
        // annotation. It returns false and does nothing when there is no document, no annotation,
        // or the annotation has text.
        if (document != null && freeTextAnnotation != null && TextUtils.isEmpty(freeTextAnnotation.getContents())) {
            // Captured locally because onAnnotationDeselected sets the field to null right after
            // this call returns, before the removal completes.
            final FreeTextAnnotation annotationToRemove = freeTextAnnotation;
            //noinspection ConstantConditions
            document.getInternal().getAnnotationProvider().removeAnnotationFromPageAsync(annotationToRemove)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new CompletionSubscriber<Void>() {
                @Override
                public final void onCompleted() {
                    saveAnnotation(annotationToRemove);
                }
            });
            return true;
        }
        return false;
    }

    private void saveAnnotation(@NonNull final Annotation freeTextAnnotation) {
        // Callers reach this only with an annotation that was created while document was non-null.
        assert document != null;
        AnnotationResources.saveAndNotify(pageLayout.getContext(), document.getInternal(),
                modeContext.getAnnotationManager(), freeTextAnnotation);
    }

    @Override
    public final boolean onTouchEvent(@NonNull final MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates serve only the slop check. The view-relative getX/getY values
                // place the box on ACTION_UP.
                downPoint = new Point((int) ev.getRawX(), (int) ev.getRawY());
                if (freeTextAnnotation == null) {
                    // Ensure this motion event sequence isn't cancelled by the below events.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Check if we already have a freeTextAnnotation being currently edited.
                if (freeTextAnnotation == null && downPoint != null &&
                        ViewUtils.isWithinTouchSlop(context, downPoint.x, downPoint.y, (int) ev.getRawX(), (int) ev.getRawY())) {
                    // The view coordinates of the tap become the top-left corner of the new box
                    // before it is converted to PDF space.
                    final float x = ev.getX();
                    final float y = ev.getY();

                    if (document != null) {
                        // Open edit at the point the user touched.
                        final int size = (int) (ViewUtils.dpToPx(pageLayout.getContext(), 80) * pageLayout.getState().zoomScale);
                        // Square box of 80dp scaled by zoom. For example, at density 2 and zoom
                        // 1.5 each side spans 160 * 1.5 = 240 view pixels.
                        final RectF annotationRect = new RectF(x, y, x + size, y + size);

                        final Matrix pdfToViewMatrix = pageLayout.getPdfToViewMatrix(null);
                        // Convert the rect to the PDF Coordinate system.
                        MatrixUtils.inverseMapRect(annotationRect, pdfToViewMatrix);

                        // Ensure the annotation box we create stays within page bounds.
                        final Size pageSize = document.getPageSize(pageLayout.getState().pageIndex);
                        // Page rectangle in PDF space with top = page height and bottom = 0.
                        // width() therefore gives the page width, while the vertical checks below
                        // use top minus bottom.
                        final RectF pageBounds = new RectF(0, pageSize.height, pageSize.width, 0);

                        // fix the horizontal position
                        if (annotationRect.width() <= pageBounds.width()) {
                            float correction;
                            // The box fits horizontally, so it is shifted by the overshoot and
                            // keeps its width.
                            if (annotationRect.left < pageBounds.left) {
                                correction = pageBounds.left - annotationRect.left;
                                annotationRect.left = pageBounds.left;
                                annotationRect.right += correction;
                            }
                            // Example: on a page 600 wide, a box from 560 to 660 has right 660 >
                            // 600, so the correction of 60 moves it to 500..600.
                            if (annotationRect.right > pageBounds.right) {
                                correction = annotationRect.right - pageBounds.right;
                                annotationRect.right = pageBounds.right;
                                annotationRect.left -= correction;
                            }
                        } else {
                            // The box is wider than the page, so it is centered over the page. A
                            // width of 700 on a 600 page gives a correction of 50, so the box
                            // spans -50..650.
                            final float widthCorrection = (annotationRect.width() - pageBounds.width()) / 2;
                            annotationRect.left = -widthCorrection;
                            annotationRect.right = widthCorrection + pageBounds.width();
                        }

                        // fix the vertical position (PDF coordinates: top is above bottom)
                        final float annotationHeight = annotationRect.top - annotationRect.bottom;
                        final float pageHeight = pageBounds.top - pageBounds.bottom;
                        // Same rule vertically, with heights measured as top minus bottom because
                        // PDF y grows upward.
                        if (annotationHeight <= pageHeight) {
                            float correction;
                            // The box is above the page top, so it is moved down by the overshoot.
                            if (annotationRect.top > pageBounds.top) {
                                correction = annotationRect.top - pageBounds.top;
                                annotationRect.top = pageBounds.top;
                                annotationRect.bottom -= correction;
                            }
                            // The box is below the page bottom, so it is moved up by the
                            // overshoot.
                            if (annotationRect.bottom < pageBounds.bottom) {
                                correction = pageBounds.bottom - annotationRect.bottom;
                                annotationRect.bottom = pageBounds.bottom;
                                annotationRect.top += correction;
                            }
                        } else {
                            // The box is taller than the page, so it is centered vertically and
                            // overhangs the top and bottom by equal amounts.
                            final float heightCorrection = (annotationHeight - pageHeight) / 2;
                            annotationRect.top = pageHeight + heightCorrection;
                            annotationRect.bottom = -heightCorrection;
                        }

                        // Make sure the area of the annotation we are about to edit is visible.
                        pageLayout.getParentView().scrollTo(annotationRect, pageLayout.getState().pageIndex, 200, false);

                        updatePending = false;
                        // The contents start empty. If they stay empty, removeEmptyAnnotation
                        // deletes the annotation on deselect or on a mode change.
                        freeTextAnnotation = new FreeTextAnnotation(pageLayout.getState().pageIndex, annotationRect, "");
                        // The tool's width value is used as the font size, so the thickness picker
                        // acts as a size picker.
                        freeTextAnnotation.setTextSize(modeContext.width);
                        freeTextAnnotation.setTextColor(modeContext.getColor());
                        modeContext.handleAnnotation(freeTextAnnotation);

                        // The annotation is added asynchronously. Only after completion on the
                        // main thread does the mode listen for updates and send one, which makes
                        // onAnnotationUpdated hand the annotation to the page editor.
                        document.getInternal().getAnnotationProvider().addAnnotationToPageAsync(freeTextAnnotation)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new CompletionSubscriber<Void>() {
                                    @Override
                                    public final void onCompleted() {
                                        modeContext.getAnnotationManager().registerAnnotationUpdatedListener(FreeTextMode.this);
                                        modeContext.getAnnotationManager().notifyAnnotationUpdated(freeTextAnnotation);
                                    }
                                });
                    }
                    // The tap is consumed even when no document is loaded and nothing is created.
                    return true;
                }
                // Pass through some events to the page editor to allow editing the newly created annotation.
                break;
            default:
                // no-op
        }
        // When no annotation is being edited, every remaining event returns false. Otherwise the
        // page editor decides, so the user can move or edit the new annotation.
        return freeTextAnnotation != null && pageLayout.getPageEditor().dispatchSelectionTouch(ev);
    }

    @Override
    public final void onMatrixChanged(@NonNull final Matrix matrix) {
        // no-op
    }

    @Override
    public final void draw(final Canvas canvas) {
        // no-op
    }

    /**
     * Saves the current annotation and unregisters the mode's listeners.
     */
    @Override
    public final boolean activate() {
        // An empty annotation is removed and then saved by the removal callback. Any other
        // annotation is saved directly.
        if (freeTextAnnotation != null && !removeEmptyAnnotation()) {
            saveAnnotation(freeTextAnnotation);
        }

        unregisterListeners();
        modeContext.onAnnotationUpdated(this);
        pageLayout.getPageEditor().exitEditMode(false);
        return false;
    }

    @Override
    public final boolean deactivate() {
        // Unlike activate, this does not pass a non-empty annotation to saveAnnotation. Only the
        // removal of an empty annotation runs.
        removeEmptyAnnotation();
        unregisterListeners();
        modeContext.onAnnotationDeleted(this);
        return false;
    }

    private void unregisterListeners() {
        // Undoes the registrations made in attach, plus the update listener that is added once an
        // annotation reaches the page.
        modeContext.changeListeners.remove(this);
        modeContext.getAnnotationManager().unregisterAnnotationDeselectedListener(this);
        modeContext.getAnnotationManager().unregisterAnnotationUpdatedListener(this);
    }

    /* SETTINGS HANDLING */

    @Nullable
    @Override
    public final ColorAndThicknessPicker.PickerOptions getSettings() {
        // Enables both pickers. The thickness value becomes the text size, starting at 10, and the
        // picker shows the size label.
        final ColorAndThicknessPicker.PickerOptions pickerOptions = new ColorAndThicknessPicker.PickerOptions();
        pickerOptions.hasColorPicker = true;
        pickerOptions.hasThicknessPicker = true;
        pickerOptions.minimumThickness = 10;
        pickerOptions.label = pageLayout.getContext().getString(R.string.pspdf__size);
        return pickerOptions;
    }

    @NonNull
    @Override
    public final AnnotationType getAnnotationType() {
        return AnnotationType.FREETEXT;
    }

    @Override
    public final void onChanged() {
        // Applies the tool's latest color and size to the annotation being edited. It then
        // refreshes the selected views so the page shows the change at once. Nothing happens when
        // no annotation is being edited.
        if (freeTextAnnotation != null) {
            freeTextAnnotation.setTextColor(modeContext.getColor());
            freeTextAnnotation.setTextSize(modeContext.width);
            for (final AnnotationView annotationView : pageLayout.getPageEditor().getSelectedViews()) {
                annotationView.refresh();
            }
        }
    }

    @Override
    public void onAnnotationDeselected(@NonNull final Annotation annotation, final boolean reselected) {
        // Only this mode's own annotation is handled. After it is removed or saved, the field is
        // cleared so the next tap creates a new annotation.
        if (annotation == freeTextAnnotation) {
            if (!removeEmptyAnnotation()) {
                saveAnnotation(freeTextAnnotation);
            }
            freeTextAnnotation = null;
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {
        // updatePending is reset when a new annotation is created, so selection happens at most once per annotation.
        if (!updatePending && annotation.equals(freeTextAnnotation)) {
            updatePending = true;
            //noinspection ConstantConditions
            pageLayout.getPageEditor().addAnnotations(true, new Annotation[]{freeTextAnnotation});
        }
    }
}
