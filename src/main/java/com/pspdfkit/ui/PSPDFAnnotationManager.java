package com.pspdfkit.ui;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

import com.pspdfkit.annotations.Annotation;

/**
 * Interface that inheriting classes can implement to add annotation support to a PSPDFKit view.
 */
public interface PSPDFAnnotationManager {

    /**
     * An interface to get notified of annotations that are selected in the PDF view.
     */
    interface OnAnnotationSelectedListener {
        /**
         * Gets notified as soon as a new annotation got selected.
         *
         * @param annotation The annotation that got selected.
         * @param byUser Whether this got selected because the user interacted with the UI or not.
         */
        void onAnnotationSelected(@NonNull Annotation annotation, boolean byUser);
    }

    /**
     * An interface to get notified of annotations that got updated in the PDF view.
     */
    interface OnAnnotationUpdatedListener {
        /**
         * Gets notified as soon as an annotation got changed.
         * This is as well called when a change is reported through the #notifyAnnotationUpdated method.
         *
         * @param annotation The annotation instance of the annotation that changed.
         */
        void onAnnotationUpdated(@NonNull Annotation annotation);
    }

    /**
     * An interface to get notified of annotations that got deselected in the PDF view.
     */
    interface OnAnnotationDeselectedListener {
        /**
         * Gets notified as soon as an annotation is not selected anymore.
         *
         * @param annotation The annotation that was deselected.
         * @param byUser Whether this got deselected because the user interacted with the UI or not.
         */
        void onAnnotationDeselected(@NonNull Annotation annotation, boolean byUser);
    }

    // Annotation Selection.
    @SuppressWarnings("unused")
    void registerAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);
    /**
     * Pass the same listener instance that was given to registerAnnotationSelectedListener. The
     * annotation methods are the only part of these interfaces that can be detached one at a time.
     * clearAnnotationListeners is the bulk alternative covering all three listener kinds.
     */
    @SuppressWarnings("unused")
    void unregisterAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    // Annotation Deselection.
    @SuppressWarnings("unused")
    void registerAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);
    @SuppressWarnings("unused")
    void unregisterAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    // Annotation Change / Editing / Removal.
    @SuppressWarnings("unused")
    void registerAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);
    /**
     * Counterpart of registerAnnotationUpdatedListener. An updated listener also hears changes
     * reported by hand through notifyAnnotationUpdated, not only edits made in the view. It keeps
     * receiving them until it is removed here or cleared.
     */
    @SuppressWarnings("unused")
    void unregisterAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    /**
     * Clears all annotation listeners.
     */
    void clearAnnotationListeners();

    /**
     * Notifies all the listeners that an annotation got selected.
     *
     * @param annotation The annotation to notify listeners about.
     * @param byUser Whether this got selected because the user interacted with the UI or not.
     */
    @UiThread
    void notifyAnnotationSelected(@NonNull Annotation annotation, boolean byUser);

    /**
     * Notifies all the listeners that an annotation got deselected.
     *
     * @param annotation The annotation to notify listeners about.
     * @param byUser Whether this got deselected because the user interacted with the UI or not.
     */
    @UiThread
    void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean byUser);

    /**
     * Notify all annotation change listeners that an annotation was changed.
     *
     * @param annotation The annotation that was changed.
     */
    @UiThread
    void notifyAnnotationUpdated(@NonNull Annotation annotation);
}
