package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.events.EventBus;

/**
 * Interface for a handler that can be attached to a {@link PageModeContainer}.
 */
public interface PageModeHandler {

    /**
     * Attaches the handler to a {@link PageModeContainer}.
     *
     * @param parent the container that this handler is currently bound to.
     * @param eventBus the event bus.
     */
    void attach(@NonNull PageModeContainer parent, EventBus eventBus);

    /**
     * Passes motion events to the handler.
     *
     * @param event the motion event.
     * @return whether the event was handled.
     */
    boolean onTouchEvent(@NonNull MotionEvent event);

    /**
     * Called whenever the matrix changes, allows the handler to update according to the view matrix.
     *
     * @param matrix the updated page view state matrix.
     */
    void onMatrixChanged(@NonNull Matrix matrix);

    /**
     * Called whenever the PageLayout receives a drawing callback.
     *
     * @param canvas the drawing Canvas.
     */
    void draw(Canvas canvas);

    /**
     * Activates the handler.
     */
    boolean activate();

    /**
     * Deactivates the handler.
     */
    boolean deactivate();

    /**
     * Allows a mode to specify a list of settings that should be accessible via the annotation editor.
     *
     * @return an optional {@link ColorAndThicknessPicker.PickerOptions}, null if not available.
     */
    @Nullable
    ColorAndThicknessPicker.PickerOptions getSettings();

    /**
     * @return the {@link AnnotationType} that this handler implements the drawing creation for.
     */
    @NonNull
    AnnotationType getAnnotationType();
}
