/*
 * Gives every GestureHandler callback a default: down, up and cancel do nothing, canStartGesture
 * accepts every event, and each consuming callback returns false, so a subclass claims only the
 * gestures it overrides. The nested chain sends down, up and cancel to every handler in list
 * order. For each boolean callback it asks the handlers in list order and stops at the first that
 * returns true, so a handler earlier in the list takes precedence over later ones.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/** A gesture handler that uses no gesture unless a callback is overridden. */
public abstract class BaseGestureHandler implements GestureHandler {

    @Override
    public void onDown(MotionEvent event) {
    }

    @Override
    public void onUp(MotionEvent event) {
    }

    @Override
    public void onCancel(MotionEvent event) {
    }

    /**
     * True by default, so a subclass that overrides only a consuming callback is still offered
     * gestures; inside a chain, reaching such a handler makes the chain's answer true.
     */
    @Override
    public boolean canStartGesture(MotionEvent event) {
        return true;
    }

    /**
     * False means the tap was not used, which lets a chain go on to ask the next handler.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean canDragSelection(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleSelectionTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean isTouchingAnnotation() {
        return false;
    }

    @Override
    public boolean onLongPressAnnotation(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onResizeStart(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * Hands events to several handlers in order: every handler hears downs, ups and cancels; the
     * first handler that uses a gesture ends it.
     */
    public static final class GestureHandlerChain extends BaseGestureHandler {

        /**
         * A copy of the list given to the constructor, so adding to or removing from the caller's
         * list afterwards leaves the chain unchanged.
         */
        private final List<GestureHandler> handlers;

        public GestureHandlerChain(@NonNull List<GestureHandler> handlers) {
            this.handlers = new ArrayList<>(handlers);
        }

        @Override
        public void onDown(MotionEvent event) {
            // Unlike the boolean callbacks, no handler can stop the others from hearing the down,
            // so every handler sees each gesture begin.
            for (GestureHandler handler : handlers) {
                handler.onDown(event);
            }
        }

        @Override
        public void onUp(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                handler.onUp(event);
            }
        }

        @Override
        public void onCancel(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                handler.onCancel(event);
            }
        }

        @Override
        public boolean canStartGesture(MotionEvent event) {
            // Example: handlers A (false), B (true), C gives true without asking C; an empty list
            // gives false.
            for (GestureHandler handler : handlers) {
                if (handler.canStartGesture(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                if (handler.onSingleTapConfirmed(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean canDragSelection(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                if (handler.canDragSelection(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onSingleSelectionTap(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                if (handler.onSingleSelectionTap(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean isTouchingAnnotation() {
            // One handler touching an annotation is enough for the chain to report touching.
            for (GestureHandler handler : handlers) {
                if (handler.isTouchingAnnotation()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onLongPressAnnotation(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                if (handler.onLongPressAnnotation(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onResizeStart(MotionEvent event) {
            for (GestureHandler handler : handlers) {
                if (handler.onResizeStart(event)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Both events and the deltas reach each handler unchanged until one consumes the
            // scroll.
            for (GestureHandler handler : handlers) {
                if (handler.onScroll(e1, e2, distanceX, distanceY)) {
                    return true;
                }
            }
            return false;
        }
    }
}
