package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

/** Changes to a document's pages, made in the core before they are saved. */
public abstract class DocumentEditor {

    /** Renders the page as the pending changes leave it. */
    public abstract void render(int pageIndex, @NonNull Bitmap bitmap, @NonNull PageRenderingConfig config);
}
