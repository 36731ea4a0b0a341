/*
 * Keeps three listener lists, for annotation selection, deselection and update, and fans each
 * event out to every listener registered for it. Listeners are added and removed through register
 * and unregister calls. The notify methods assert they run on the main thread before iterating,
 * and `clearAnnotationListeners` drops every registration at once.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PSPDFAnnotationManager;

public final class AnnotationManagerImpl implements PSPDFAnnotationManager {
    @NonNull
    private final ListenerList<OnAnnotationSelectedListener> selectedListeners;
    @NonNull
    private final ListenerList<OnAnnotationDeselectedListener> deselectedListeners;
    @NonNull
    private final ListenerList<OnAnnotationUpdatedListener> updatedListeners;

    public AnnotationManagerImpl() {
        this.selectedListeners = new ListenerList();
        this.deselectedListeners = new ListenerList();
        this.updatedListeners = new ListenerList();
    }

    public void registerAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        this.selectedListeners.add(listener);
    }

    public void unregisterAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener) {
        this.selectedListeners.remove(listener);
    }

    public void registerAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        this.deselectedListeners.add(listener);
    }

    public void unregisterAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener) {
        this.deselectedListeners.remove(listener);
    }

    public void registerAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        this.updatedListeners.add(listener);
    }

    public void unregisterAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener) {
        this.updatedListeners.remove(listener);
    }

    public void notifyAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated) {
        // Dispatch happens only on the main thread, so listeners can touch views directly; the
        // assertion catches calls from other threads.
        MainThread.assertMainThread("Annotation listeners touched on non ui thread.");

        for (OnAnnotationSelectedListener listener : this.selectedListeners) {
            // `annotationCreated` is passed through unchanged, telling listeners whether the
            // selection follows the annotation's creation.
            listener.onAnnotationSelected(annotation, annotationCreated);
        }
    }

    public void notifyAnnotationDeselected(@NonNull Annotation annotation, boolean reselected) {
        MainThread.assertMainThread("Annotation listeners touched on non ui thread.");

        for (OnAnnotationDeselectedListener listener : this.deselectedListeners) {
            // The `reselected` flag is forwarded as given, letting listeners tell a switch to
            // another selection from a plain deselection.
            listener.onAnnotationDeselected(annotation, reselected);
        }
    }

    public void notifyAnnotationUpdated(@NonNull Annotation annotation) {
        MainThread.assertMainThread("Annotation listeners touched on non ui thread.");

        for (OnAnnotationUpdatedListener listener : this.updatedListeners) {
            listener.onAnnotationUpdated(annotation);
        }
    }

    public void clearAnnotationListeners() {
        // Empties all three lists; listeners must register again to receive later events.
        this.selectedListeners.clear();
        this.deselectedListeners.clear();
        this.updatedListeners.clear();
    }
}
