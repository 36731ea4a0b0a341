package com.pspdfkit.framework;

import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PSPDFConfiguration;

/**
 * A dialog that edits one annotation of a document. When it closes, the annotation is removed
 * from its page if the editor asked for that, and written back otherwise.
 */
public abstract class AnnotationDialog extends AppCompatDialogFragment {
    @Nullable protected PSPDFConfiguration pdfConfiguration;
    @Nullable protected InternalDocument document;
    @Nullable private Annotation editedAnnotation;
    /** Set by the editor when the user deletes the annotation. */
    protected boolean shouldDeleteAnnotation;

    /** Shows the annotation of the document in the dialog. */
    public void bind(@NonNull InternalDocument document, @Nullable PSPDFConfiguration configuration, @NonNull Annotation annotation) {
        this.document = document;
        this.pdfConfiguration = configuration;
        this.editedAnnotation = annotation;
        setAnnotation(annotation);
    }

    protected abstract void setAnnotation(@NonNull Annotation annotation);

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (document != null && editedAnnotation != null) {
            if (shouldDeleteAnnotation) {
                document.getAnnotationProvider().removeAnnotationFromPage(editedAnnotation);
            } else {
                GlobalState.getManager(getContext()).saveAnnotations(document, editedAnnotation.getPageNumber())
                        .subscribeOn(GlobalState.getConfig().ioExecutor.getScheduler(10))
                        .subscribe(new CompletionSubscriber<Void>() { });
            }
        }
    }
}
