package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;

/**
 * This is a container for any {@link PageModeHandler}s (like {@link FreeTextMode} or {@link HighlightMode}).
 * This view works with a {@link PageLayout} to render edit modes over the page.
 */
@SuppressLint("ViewConstructor")
public final class PageModeContainer extends View implements Recyclable {

    @NonNull
    public EventBus eventBus;

    @Nullable
    public PageModeHandler modeHandler;
    @Nullable
    public PageModeHandler pendingModeHandler;

    public PageModeContainer(@NonNull final Context context, @NonNull EventBus eventBus) {
        super(context);
        this.eventBus = eventBus;
    }

    @Override
    protected final void onDraw(@NonNull final Canvas canvas) {
        super.onDraw(canvas);

        // The pending handler draws after the current one, so it appears on top.
        if (modeHandler != null) {
            modeHandler.draw(canvas);
        }

        if (pendingModeHandler != null) {
            pendingModeHandler.draw(canvas);
        }
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        // Only the active handler receives touches. Without one the event is not consumed.
        return modeHandler != null && modeHandler.onTouchEvent(ev);
    }

    /**
     * Deactivates any running modes.
     */
    @Override
    public final void recycle() {
        if (modeHandler != null) {
            final PageModeHandler localModeHandler = modeHandler;
            // The field is cleared before deactivate runs, so re-entrant calls already see no
            // active mode and deactivate runs only once.
            modeHandler = null;
            localModeHandler.deactivate();
        }
    }

    /* DELEGATE METHODS */

    /**
     * @return True if a mode is currently active and the document view is interactive.
     */
    public final boolean isModeActive() {
        // Like refresh, this needs the container to be a child of a PageLayout.
        return modeHandler != null && getParentView().getParentView().isInteractive();
    }

    public final void refresh() {
        if (modeHandler != null) {
            modeHandler.onMatrixChanged(getParentView().getPdfToViewMatrix(null));
        }
        ViewUtils.postInvalidateCompat(this);
    }

    public final PageLayout getParentView() {
        // Throws ClassCastException if the parent is not a PageLayout, and returns null while
        // detached.
        return (PageLayout) getParent();
    }

    @Nullable
    public final PageModeHandler getCurrentModeHandler() {
        return modeHandler;
    }

    public final void setPageModeHandlerViewHolder(PageModeHandler pageModeHandlerViewHolder) {
        this.pendingModeHandler = pageModeHandlerViewHolder;
    }

}
