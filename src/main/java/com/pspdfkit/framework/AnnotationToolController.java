/*
 * Owns the active annotation tool, a `DefaultAnnotationTool` bound to this controller, and the
 * shared color preferences. `selectType` resets the host and activates the chosen type with that
 * tool. It then saves the type to preferences, under a second key as well for text markup types.
 * `restoreLastType` reads the saved type back, falling back to `HIGHLIGHT`, and runs it through
 * `selectType`.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.ui.PSPDFFragment;

public final class AnnotationToolController {
    private final static AnnotationType defaultType;
    @NonNull
    public AnnotationTool tool;
    @NonNull
    final AnnotationColorManager preferences;
    private final ToolHost host;

    public AnnotationToolController(@NonNull PSPDFFragment fragment, @NonNull PSPDFAnnotationManager annotationManager, @NonNull ToolHost host) {
        this.tool = new DefaultAnnotationTool(fragment, annotationManager, this, host);
        this.preferences = AnnotationColorManager.getInstance(fragment.getContext());
        this.host = host;
    }

    public final void restoreLastType() {
        // `HIGHLIGHT` is used when no last type has been stored.
        this.selectType(this.preferences.getLastType(defaultType));
    }

    public final void selectType(@NonNull AnnotationType type) {
        // Resetting first clears the previous tool state before the new type is activated.
        this.host.reset();
        this.host.activateTool(type, this.tool);
        // The enum ordinal is stored, so a saved value maps to whichever constant holds that
        // position.
        this.preferences.prefs.edit().putInt("edt_last_annot", type.ordinal()).apply();
        if (AnnotationResources.isTextMarkupType(type)) {
            // Text markup types are also recorded separately, so the last markup choice survives
            // selecting a non-markup type.
            this.preferences.prefs.edit().putInt("edt_last_markup_annot", type.ordinal()).apply();
        }

    }

    static {
        defaultType = AnnotationType.HIGHLIGHT;
    }
}
