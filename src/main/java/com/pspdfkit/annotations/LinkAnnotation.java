package com.pspdfkit.annotations;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.framework.jni.Converters;

import java.nio.ByteBuffer;

/** A link: an area of the page that carries out an action when tapped. */
public class LinkAnnotation extends Annotation {

    public LinkAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINK;
    }

    /** The action, or null when the link has none the viewer can carry out. */
    @Nullable
    public Action getAction() {
        byte[] action = nativeAnnotation == null ? null : nativeAnnotation.getActionFlatbuffer();
        return action == null ? null : Converters.nativeActionToAction(
                com.pspdfkit.framework.jni.fbs.Action.getRootAsAction(ByteBuffer.wrap(action)));
    }
}
