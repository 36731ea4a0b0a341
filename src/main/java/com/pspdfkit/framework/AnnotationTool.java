/*
 * Base class for annotation tools. It holds the fragment, annotation manager and controller a tool
 * works with, plus the current color and stroke width. `setColor` and `setWidth` notify the
 * registered `ChangeListener`s only when the value actually changes. The class is itself a
 * `ToolHost`, but each host call is forwarded to the wrapped host. When the action mode is
 * destroyed, the host is reset.
 */
package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.ui.PSPDFFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AnnotationTool implements ToolHost, ActionModeConfig.ActionModeListener {
    @NonNull
    protected final PSPDFFragment fragment;
    @NonNull
    protected final PSPDFAnnotationManager annotationManager;
    @NonNull
    protected final AnnotationToolController controller;
    @NonNull
    private final ToolHost host;
    @NonNull
    public final List<ChangeListener> changeListeners = new ArrayList();
    @ColorInt
    protected int color;
    @IntRange(from = 0L)
    public int width;

    public AnnotationTool(@NonNull PSPDFFragment fragment, @NonNull PSPDFAnnotationManager annotationManager, @NonNull AnnotationToolController controller, @NonNull ToolHost host) {
        this.fragment = fragment;
        this.annotationManager = annotationManager;
        this.controller = controller;
        this.host = host;
    }

    @NonNull
    public abstract AnnotationType getAnnotationType();

    public abstract void handleAnnotation(@NonNull Annotation annotation);

    public abstract void onAnnotationCreated(@NonNull PageModeHandler annotationModeCallbacks);

    public abstract void onAnnotationUpdated(@NonNull PageModeHandler annotationModeCallbacks);

    public abstract void onAnnotationDeleted(@NonNull PageModeHandler annotationModeCallbacks);

    @NonNull
    public final PSPDFAnnotationManager getAnnotationManager() {
        return this.annotationManager;
    }

    @Override
    public void onActionModeCreated() {
    }

    @Override
    public void onPrepareActionMode() {
    }

    @Override
    public void onDestroyActionMode() {
        // `reset` forwards to the host, so closing the action mode resets whatever the host
        // controls.
        this.reset();
    }

    @NonNull
    public final PSPDFFragment getFragment() {
        return this.fragment;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setColor(int color) {
        // Setting the current value again does nothing: with color already red, `setColor(red)`
        // triggers no `onChanged` call.
        if (this.color != color) {
            this.color = color;
            this.notifyListeners();
        }
    }

    public final void setWidth(int width) {
        if (this.width != width) {
            this.width = width;
            this.notifyListeners();
        }
    }

    private void notifyListeners() {
        for (ChangeListener listener : this.changeListeners) {
            listener.onChanged();
        }
    }

    @Override
    public final void activateTool(@NonNull AnnotationType type, @NonNull AnnotationTool tool) {
        // Subclasses can switch tools through this object without holding the host themselves.
        this.host.activateTool(type, tool);
    }

    @Override
    public final void reset() {
        this.host.reset();
    }

    @Override
    public final void selectToolItem(@NonNull ToolItem item, int longPressResId) {
        this.host.selectToolItem(item, longPressResId);
    }

    public interface ChangeListener {
        void onChanged();
    }
}
