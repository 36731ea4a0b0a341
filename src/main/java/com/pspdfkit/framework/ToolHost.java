package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;

/** What puts annotation tools to work on the pages: the viewer fragment. */
public interface ToolHost {
    /** Puts the tool on the pages for annotations of the type. */
    void activateTool(@NonNull AnnotationType type, @NonNull AnnotationTool tool);

    /** Takes any tool off the pages. */
    void reset();

    /** Switches to the tool of the item, as a tap on it in a toolbar would. */
    void selectToolItem(@NonNull ToolItem item, int longPressResId);
}
