package com.pspdfkit.framework;

import rx.functions.Action1;

/**
 * Exits edit mode of the given editor when called.
 */
public final class ExitEditModeAction implements Action1<Object> {
    final PageAnnotationEditor editor;

    public ExitEditModeAction(PageAnnotationEditor editor) {
        this.editor = editor;
    }

    @Override
    public void call(Object result) {
        // Deselection listeners are told that no annotation was tapped, and the call's result is
        // ignored.
        editor.exitEditMode(false);
    }
}
