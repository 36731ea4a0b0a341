package com.pspdfkit.framework;

import android.view.MotionEvent;

/**
 * Takes part in the gestures on a page. Events come in page view coordinates; a handler that
 * returns true from a callback has used the gesture.
 */
public interface GestureHandler {
    void onDown(MotionEvent event);

    void onUp(MotionEvent event);

    void onCancel(MotionEvent event);

    /** Whether the handler wants the gesture starting with this down event. */
    boolean canStartGesture(MotionEvent event);

    boolean onSingleTapConfirmed(MotionEvent event);

    /** Whether a drag starting here moves the selected annotation rather than the page. */
    boolean canDragSelection(MotionEvent event);

    boolean onSingleSelectionTap(MotionEvent event);

    boolean isTouchingAnnotation();

    boolean onLongPressAnnotation(MotionEvent event);

    boolean onResizeStart(MotionEvent event);

    boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
