/*
 * Turns raw MotionEvents passed to onTouchEvent into tap, double-tap, scroll, fling, show-press
 * and long-press callbacks, plus up and cancel callbacks that run before any gesture callback for
 * that event. Timed gestures are done by posting SHOW_PRESS, LONG_PRESS and TAP messages to an
 * inner Handler. Its handleMessage shares state with onTouchEvent: the stored down event, the
 * touch-active flag, the long-press flag and the pending tap confirmation. A second finger, a
 * cancel, or movement past the touch slop removes the pending messages and drops the tap state.
 * The Handler is created with the detector, so events are expected on the thread whose Looper it
 * binds to.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * A gesture detector which allows more customization than the regular Android GestureDetector.
 * <p>
 * You are given a more detailed gesture listener with {@link ExtendedGestureListener#onUpEvent(android.view.MotionEvent)} and {@link ExtendedGestureListener#onCancelEvent(android.view.MotionEvent)}.
 * <p>
 * The detector allows disabling the long press timer if the long press gesture should be ignored.
 * <p>
 * The detector allows ignoring moves after a long press has occurred.
 */
@SuppressLint("HandlerLeak")
public final class TapAwareGestureDetector {

  /**
   * The listener called by the {@link com.pspdfkit.framework.TapAwareGestureDetector}, extended by 2 additional callbacks.
   */
  public interface ExtendedGestureListener extends GestureDetector.OnGestureListener {

    /**
     * Called when the touch is about to be released, but before any of the gesture listener functions on the detector are called.
     * Use this callback if you need to have a guaranteed handler to *undo* the events you already started processing.
     *
     * @param event the up event
     */
    void onUpEvent(MotionEvent event);

    /**
     * Called when the touch was cancelled at some point in the gesture detection stack.
     * Use this callback if you need to have a guaranteed handler to *undo* the events you already started processing.
     *
     * @param event the cancel event
     */
    void onCancelEvent(MotionEvent event);

  }

  /**
   * Class to use for gesture listeners that do not care about up or cancel events.
   */
  public static class SimpleGestureListener extends GestureDetector.SimpleOnGestureListener implements ExtendedGestureListener {

    /**
     * Empty defaults so subclasses override only the callbacks they need.
     */
    @Override
    public void onUpEvent(final MotionEvent event) {
      // Nop
    }
    @Override
    public void onCancelEvent(final MotionEvent event) {
      // Nop
    }

  }

  // Note: User-settable.
  public boolean longpressEnabled;
  /**
   * Both flags are set to true by the constructor; longpressEnabled is read only on a down event,
   * and this one on every move.
   */
  public boolean ignoreMovesAfterLongPress;

  /**
   * Platform timeouts read once when the class loads and shared by all instances.
   */
  private static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
  private static final int tapTimeout = ViewConfiguration.getTapTimeout();
  private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

  // Private.
  @NonNull
  private final Handler handler = new GestureHandler();
  /**
   * Required; the constructor throws if it is null.
   */
  private final ExtendedGestureListener listener;
  /**
   * Set only when the listener also implements OnDoubleTapListener; while it is null no TAP
   * messages are posted, so there are no double-tap or single-tap-confirmed callbacks.
   */
  private GestureDetector.OnDoubleTapListener doubleTapListener;

  /**
   * Slop and distance limits are stored squared so they can be compared with squared distances
   * without a square root; a slop of 8 becomes 64.
   */
  private int touchSlopSquare;
  private int doubleTapSlopSquare;
  private int doubleTapDistanceSquare;
  /**
   * Fling thresholds in pixels per second, matching the 1000 ms units passed to
   * computeCurrentVelocity.
   */
  private int minFlingVelocity;
  private int maxFlingVelocity;

  /**
   * The last focus is the base for scroll deltas; the down focus is the fixed base for the slop
   * checks.
   */
  private float lastFocusX, lastFocusY;
  private float downFocusX, downFocusY;

  /**
   * Set on a down event and cleared on up or cancel; TAP handling uses it to choose between
   * confirming now and deferring.
   */
  private boolean touchActive;
  /**
   * True from a down event until the focus moves past the touch slop, a second finger lands, or
   * the touch is cancelled.
   */
  private boolean tapCandidate;
  /**
   * Set by the LONG_PRESS message; it makes the up event skip tap and fling handling.
   */
  private boolean longPressFired;
  /**
   * Set only inside the double-tap-listener branch of a down event, so code that checks it can
   * rely on that listener being present.
   */
  private boolean inDoubleTap;
  /**
   * Cleared once the focus moves past the double-tap slop, which stops the next down event from
   * counting as a second tap.
   */
  private boolean doubleTapEligible;
  /**
   * Set when TAP fires while the finger is still down; the up event then reports
   * onSingleTapConfirmed.
   */
  private boolean tapConfirmPending;

  /**
   * Obtained lazily on the first event and recycled on up or cancel, so each touch sequence starts
   * with fresh velocities.
   */
  @Nullable
  private VelocityTracker velocityTracker;
  /**
   * Both are copies made with MotionEvent.obtain and owned by the detector; each is recycled
   * before it is replaced.
   */
  private MotionEvent currentDownEvent;
  private MotionEvent previousUpEvent;

  public TapAwareGestureDetector(@NonNull Context context, ExtendedGestureListener listener) {
    // The byte argument is not read by the other constructor.
    this(context, listener, (byte) 0);
  }

  public TapAwareGestureDetector(@NonNull Context context, ExtendedGestureListener listener, @Nullable byte ignore) {
    this.listener = listener;

    // instanceof is false for null, so this runs before the null check without failing.
    if (listener instanceof GestureDetector.OnDoubleTapListener) {
      this.doubleTapListener = (GestureDetector.OnDoubleTapListener) listener;
    }

    if (this.listener == null) {
      throw new NullPointerException("OnGestureListener must not be null");
    }

    this.longpressEnabled = true;
    this.ignoreMovesAfterLongPress = true;

    final ViewConfiguration configuration = ViewConfiguration.get(context);
    final int touchSlop = configuration.getScaledTouchSlop();
    final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
    // Both the double-tap slop and the double-tap distance are taken from the same platform value.
    final int doubleTapTouchSlop = configuration.getScaledDoubleTapSlop();

    this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

    this.touchSlopSquare = touchSlop * touchSlop;
    this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
    this.doubleTapDistanceSquare = doubleTapTouchSlop * doubleTapTouchSlop;
  }

  public final boolean onTouchEvent(@NonNull MotionEvent event) {
    final int action = event.getAction();
    // Needed again after up or cancel set the tracker to null.
    if (this.velocityTracker == null) {
      this.velocityTracker = VelocityTracker.obtain();
    }
    this.velocityTracker.addMovement(event);

    // Ignore the pointer which is about to be removed for the focus point computation.
    final boolean pointerPointerUp = (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
    // On a pointer-up the lifting finger is left out, so the focus already reflects the fingers
    // that stay down.
    final int skippedIndex = pointerPointerUp ? event.getActionIndex() : -1;

    float sumX = 0, sumY = 0;
    final int count = event.getPointerCount();
    for (int i = 0; i < count; i++) {
      if (skippedIndex == i) {
        continue;
      }
      sumX += event.getX(i);
      sumY += event.getY(i);
    }

    // The focus is the mean of the counted pointers; with fingers at x 100 and 300 and the second
    // lifting, only 100 is summed, the divisor is 1 and focusX is 100.
    final int div = pointerPointerUp ? (count - 1) : count;
    final float focusX = sumX / div;
    final float focusY = sumY / div;

    boolean handled = false;

    switch (action & MotionEvent.ACTION_MASK) {
      // A second finger ends any tap or double tap: timers are removed and flags cleared, and the
      // focus resets to the new centroid so the next scroll delta does not jump.
      case MotionEvent.ACTION_POINTER_DOWN: {
        this.downFocusX = this.lastFocusX = focusX;
        this.downFocusY = this.lastFocusY = focusY;

        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.SHOW_PRESS);
        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.LONG_PRESS);
        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.TAP);
        this.inDoubleTap = false;
        this.tapCandidate = false;
        this.doubleTapEligible = false;
        this.tapConfirmPending = false;

        if (this.longPressFired) {
          this.longPressFired = false;
        }
        break;
      }
      case MotionEvent.ACTION_DOWN: {
        // Special handling for double tap.
        boolean hadTapMessage = false;
        if (this.doubleTapListener != null) {
          // A pending TAP means the previous up came within the double-tap timeout; removing it
          // stops that earlier tap from being confirmed as single.
          hadTapMessage = this.handler.hasMessages(TapAwareGestureDetector.GestureHandler.TAP);
          if (hadTapMessage) {
            this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.TAP);
          }
          if (this.currentDownEvent != null && this.previousUpEvent != null && hadTapMessage) {
            // This is a second tap.
            final MotionEvent firstDownEvent = this.currentDownEvent;
            final MotionEvent firstUpEvent = this.previousUpEvent;

            boolean doubleTap = false;

            // A double tap needs the first touch to have stayed within the double-tap slop, a gap
            // between 30 ms and the double-tap timeout, and downs close together; with a limit of
            // 10000, offsets of 30 and 40 give 2500 and count.
            if (this.doubleTapEligible) {
              final long deltaTime = event.getEventTime() - firstUpEvent.getEventTime();
              if (deltaTime <= doubleTapTimeout && deltaTime >= 30) {
                final int deltaX = (int) firstDownEvent.getX() - (int) event.getX();
                final int deltaY = (int) firstDownEvent.getY() - (int) event.getY();
                doubleTap = (deltaX * deltaX + deltaY * deltaY < this.doubleTapDistanceSquare);
              }
            }

            if (doubleTap) {
              this.inDoubleTap = true;
              if (this.doubleTapListener != null) {
                handled |= this.doubleTapListener.onDoubleTap(firstDownEvent);
                handled |= this.doubleTapListener.onDoubleTapEvent(event);
              }
            } else {
              // A second down that fails the double-tap test starts its own double-tap window.
              this.handler.sendEmptyMessageDelayed(TapAwareGestureDetector.GestureHandler.TAP, doubleTapTimeout);
            }
          } else {
            this.handler.sendEmptyMessageDelayed(TapAwareGestureDetector.GestureHandler.TAP, doubleTapTimeout);
          }
        }

        this.downFocusX = this.lastFocusX = focusX;
        this.downFocusY = this.lastFocusY = focusY;

        // The earlier down is recycled only here, after it was used as the first event of a
        // possible double tap.
        if (this.currentDownEvent != null) {
          this.currentDownEvent.recycle();
        }
        this.currentDownEvent = MotionEvent.obtain(event);

        // Each new down starts as a possible tap and a possible first tap of a double tap.
        this.tapCandidate = true;
        this.doubleTapEligible = true;

        this.touchActive = true;
        this.longPressFired = false;
        this.tapConfirmPending = false;

        // The long press is due after the tap timeout plus the long-press timeout; with, say, 100
        // ms and 400 ms it fires 500 ms after the down, unless up, cancel, a second finger or
        // movement removes it first.
        if (this.longpressEnabled) {
          this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.LONG_PRESS);
          this.handler.sendEmptyMessageAtTime(TapAwareGestureDetector.GestureHandler.LONG_PRESS, this.currentDownEvent.getDownTime() + tapTimeout + longPressTimeout);
        }

        // Scheduled whether or not long press is enabled.
        this.handler.sendEmptyMessageAtTime(TapAwareGestureDetector.GestureHandler.SHOW_PRESS, this.currentDownEvent.getDownTime() + tapTimeout);

        handled |= this.listener.onDown(event);
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        // The focus resets to the remaining fingers so the next move does not produce a jump in
        // scroll.
        this.downFocusX = this.lastFocusX = focusX;
        this.downFocusY = this.lastFocusY = focusY;

        // Check the dot product of current velocities.
        // If the pointer that left was opposing another velocity vector, clear.
        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        final int pointerUpIndex = event.getActionIndex();
        final int pointerUpID = event.getPointerId(pointerUpIndex);
        final float upvX = this.velocityTracker.getXVelocity(pointerUpID);
        final float upvY = this.velocityTracker.getYVelocity(pointerUpID);

        // A negative dot product means the lifted finger moved against another one, as when a
        // pinch ends; the tracker is cleared so no fling follows. For velocities (100, 0) and
        // (-50, 0) the dot is -5000.
        for (int i = 0; i < count; i++) {
          if (i == pointerUpIndex) {
            continue;
          }

          final int pointerId = event.getPointerId(i);
          final float dot = upvX * this.velocityTracker.getXVelocity(pointerId) + upvY * this.velocityTracker.getYVelocity(pointerId);
          if (dot < 0) {
            this.velocityTracker.clear();
            break;
          }
        }
        break;
      }

      case MotionEvent.ACTION_UP: {
        this.touchActive = false;

        // This copy becomes previousUpEvent for the next double-tap check; it is passed to
        // onUpEvent before any gesture callback.
        final MotionEvent currentUpEvent = MotionEvent.obtain(event);

        this.listener.onUpEvent(currentUpEvent);

        // Only one outcome is reported per up event, in this order: double tap, long press, tap,
        // then fling.
        if (this.inDoubleTap) {
          if (this.doubleTapListener != null) {
            handled |= this.doubleTapListener.onDoubleTapEvent(event);
          }
        } else if (this.longPressFired) {
          // Removing TAP here keeps a long press from being followed by a single-tap confirmation.
          this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.TAP);
          this.longPressFired = false;
        } else if (this.tapCandidate) {
          // Tap candidate.
          handled = this.listener.onSingleTapUp(event);
          // Handles a tap held past the double-tap timeout: TAP already fired during the touch, so
          // the confirmation is reported now.
          if (this.tapConfirmPending && this.doubleTapListener != null) {
            this.doubleTapListener.onSingleTapConfirmed(event);
          }
        } else {
          // Detect a fling.
          final VelocityTracker velocityTracker = this.velocityTracker;
          final int pointerId = event.getPointerId(0);

          velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
          float velocityY = velocityTracker.getYVelocity(pointerId);
          float velocityX = velocityTracker.getXVelocity(pointerId);

          // A fling needs only one axis above the minimum speed; it reports the stored down event
          // as its start.
          if ((Math.abs(velocityY) > this.minFlingVelocity) || (Math.abs(velocityX) > this.minFlingVelocity)) {
            handled = this.listener.onFling(this.currentDownEvent, event, velocityX, velocityY);
          }
        }

        if (this.previousUpEvent != null) {
          this.previousUpEvent.recycle();
        }

        // Hang onto the current MotionEvent for later.
        this.previousUpEvent = currentUpEvent;

        if (this.velocityTracker != null) {
          // Recycle.
          this.velocityTracker.recycle();
          this.velocityTracker = null;
        }

        // TAP is left pending, so a quick tap can still be confirmed as single if no second down
        // arrives within the timeout.
        this.inDoubleTap = false;
        this.tapConfirmPending = false;

        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.SHOW_PRESS);
        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.LONG_PRESS);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        // Moves are dropped after a long press when ignoreMovesAfterLongPress is true.
        if (this.longPressFired && this.ignoreMovesAfterLongPress) {
          // Ignoring the move event is *not* the same as ignoring the touch event.
          // The finger is still considered down, and the event UP/CANCEL will come.
          break;
        }
        // Deltas are the last focus minus the current one, so moving from x 200 to 180 gives a
        // scrollX of 20.
        final float scrollX = this.lastFocusX - focusX;
        final float scrollY = this.lastFocusY - focusY;

        if (this.inDoubleTap) {
          handled |= this.doubleTapListener.onDoubleTapEvent(event);
        } else if (this.tapCandidate) {
          // The slop is measured from the down focus, so slow drift adds up; with a slop square of
          // 64, offsets of 6 and 6 give 72 and start scrolling.
          final int deltaX = (int) (focusX - this.downFocusX);
          final int deltaY = (int) (focusY - this.downFocusY);
          final int distance = (deltaX * deltaX + deltaY * deltaY);
          if (distance > this.touchSlopSquare) {
            handled = this.listener.onScroll(this.currentDownEvent, event, scrollX, scrollY);
            this.lastFocusX = focusX;
            this.lastFocusY = focusY;
            // Leaving the tap state cancels the tap, show-press and long-press timers, so this
            // touch cannot become a tap or long press.
            this.tapCandidate = false;
            this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.TAP);
            this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.SHOW_PRESS);
            this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.LONG_PRESS);
          }
          // The double-tap slop is checked on its own, so a touch can still be a tap but no longer
          // the first tap of a double tap.
          if (distance > this.doubleTapSlopSquare) {
            this.doubleTapEligible = false;
          }
        } else if (Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1) {
          handled = this.listener.onScroll(this.currentDownEvent, event, scrollX, scrollY);
          this.lastFocusX = focusX;
          this.lastFocusY = focusY;
        }
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        // The cancel callback runs first, then every timer, including TAP, and every gesture flag
        // is cleared so nothing fires for this touch.
        this.listener.onCancelEvent(event);

        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.SHOW_PRESS);
        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.LONG_PRESS);
        this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.TAP);
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        this.inDoubleTap = false;
        this.touchActive = false;
        this.tapCandidate = false;
        this.doubleTapEligible = false;
        this.tapConfirmPending = false;
        if (this.longPressFired) {
          this.longPressFired = false;
        }
        break;
      }

      default: {
        break;
      }
    }

    // True when any callback that returns a value reported the event as handled.
    return handled;
  }

  // Gesture Handler

  @SuppressLint("HandlerLeak")
  final class GestureHandler extends Handler {

    /**
     * Message codes; only these three are accepted, as any other throws in handleMessage.
     */
    static final int TAP = 3;
    static final int SHOW_PRESS = 1;
    static final int LONG_PRESS = 2;

    /**
     * Dispatch messages to the appropriate handler.
     *
     * @param message The message for an appropriate handler.
     */
    @Override
    public void handleMessage(@NonNull final Message message) {
      // Runs on the handler's thread after the delay set in onTouchEvent, using the stored down
      // event rather than a live one.
      switch (message.what) {
        case SHOW_PRESS: {
          TapAwareGestureDetector.this.listener.onShowPress(TapAwareGestureDetector.this.currentDownEvent);
          break;
        }
        case LONG_PRESS: {
          // A long press removes any pending single-tap confirmation and sets the flag that up and
          // move handling check.
          TapAwareGestureDetector.this.handler.removeMessages(TapAwareGestureDetector.GestureHandler.TAP);
          TapAwareGestureDetector.this.tapConfirmPending = false;
          TapAwareGestureDetector.this.longPressFired = true;
          TapAwareGestureDetector.this.listener.onLongPress(TapAwareGestureDetector.this.currentDownEvent);
          break;
        }
        case TAP: {
          // TAP is posted only when a double-tap listener exists.
          if (TapAwareGestureDetector.this.doubleTapListener != null) {
            // While the finger is still down the confirmation is deferred until the up event.
            if (!TapAwareGestureDetector.this.touchActive) {
              TapAwareGestureDetector.this.doubleTapListener.onSingleTapConfirmed(TapAwareGestureDetector.this.currentDownEvent);
            } else {
              TapAwareGestureDetector.this.tapConfirmPending = true;
            }
          }
          break;
        }

        // Only the three codes above are ever posted, so any other value fails loudly.
        default: {
          throw new RuntimeException("Unknown message " + message);
        }
      }
    }
  }

}
