/*
 * Runs once every view of a new selection is ready. If any view is editable, it saves the page
 * first and continues through PendingAddCompletion; otherwise it shows the selection at once.
 * Showing makes the overlay visible and reports each annotation given to addAnnotations as
 * selected.
 */
package com.pspdfkit.framework;

import android.view.View;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

final class PendingAddCallback implements PageAnnotationEditor.PendingAdd.ReadyCallback {
    final PageAnnotationEditor editor;
    final boolean needsSave;
    /**
     * Holds the AnnotationViews created for this selection; PendingAddCompletion casts each
     * element back.
     */
    final List views;
    final Annotation[] annotations;
    /**
     * Carries addAnnotations' fromUi flag to the selection listeners.
     */
    final boolean annotationCreated;

    PendingAddCallback(PageAnnotationEditor editor, boolean needsSave, List views, Annotation[] annotations, boolean annotationCreated) {
        this.editor = editor;
        this.needsSave = needsSave;
        this.views = views;
        this.annotations = annotations;
        this.annotationCreated = annotationCreated;
    }

    @Override
    public void onReady() {
        if (needsSave) {
            // The selection is shown only after the save completes, through PendingAddCompletion.
            editor.saveAnnotations().subscribe(new PendingAddCompletion(this));
        } else {
            showSelection();
        }
    }

    void showSelection() {
        // Show the overlay and notify listeners about the selection.
        editor.selectionOverlay.setVisibility(View.VISIBLE);
        for (Annotation annotation : annotations) {
            editor.annotationManager.notifyAnnotationSelected(annotation, annotationCreated);
        }
    }
}
