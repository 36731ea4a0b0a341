/*
 * After the save that a new selection needed, records the object number of each editable selected
 * annotation in the page state, then leaves showing the selection to the next page event through
 * ShowSelectionListener.
 */
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.framework.views.page.PageLayout;

final class PendingAddCompletion extends CompletionSubscriber<Void> {
    final PendingAddCallback callback;

    PendingAddCompletion(PendingAddCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
        PendingAddCallback pending = callback;
        for (Object viewObj : pending.views) {
            AnnotationView view = (AnnotationView) viewObj;
            if (view.isEditable()) {
                final PageLayout.PageLayoutState pageState = pending.editor.pageLayout.getState();
                final Annotation annotation = view.getAnnotation();
                // Checked first so a number is stored once, matching exitEditMode, which removes a
                // single entry.
                if (!pageState.annotationObjectNumbers.contains(annotation.getObjectNumber())) {
                    pageState.annotationObjectNumbers.add(annotation.getObjectNumber());
                }
            }
        }
        // The overlay stays hidden until the page reports an event.
        pending.editor.pageLayout.addPageListener(new ShowSelectionListener(pending));
    }
}
