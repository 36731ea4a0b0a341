package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.PSPDFAnnotationManager;
import com.pspdfkit.ui.PSPDFFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The tool the controller hands to the pages: the type last selected, with the tool's colour given to every annotation a page mode creates, signed with the configured creator.
 */
final class DefaultAnnotationTool extends AnnotationTool {

    /** The page modes attached to a page with this tool. */
    @NonNull final List<PageModeHandler> handlers = new ArrayList<>();

    DefaultAnnotationTool(@NonNull PSPDFFragment fragment, @NonNull PSPDFAnnotationManager annotationManager,
                          @NonNull AnnotationToolController controller, @NonNull ToolHost host) {
        super(fragment, annotationManager, controller, host);
    }

    @NonNull
    @Override
    public AnnotationType getAnnotationType() {
        return controller.preferences.getLastType(AnnotationType.HIGHLIGHT);
    }

    @Override
    public void handleAnnotation(@NonNull Annotation annotation) {
        if (color != 0) {
            annotation.setColor(color);
        }
        String creator = new AnnotationCreatorResolver(
                CollectionUtils.getAnnotationEditingConfig(fragment.getContext(), fragment.getConfiguration())).getCreatorName();
        if (creator != null) {
            annotation.setCreator(creator);
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull PageModeHandler handler) {
        handlers.add(handler);
    }

    @Override
    public void onAnnotationUpdated(@NonNull PageModeHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    @Override
    public void onAnnotationDeleted(@NonNull PageModeHandler handler) {
        handlers.remove(handler);
    }

    /** The tool has no menu items of its own. */
    @Override
    public boolean onMenuItemClicked(int id) {
        return false;
    }
}
