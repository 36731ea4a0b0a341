package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PSPDFDrawable;
import com.pspdfkit.ui.drawable.PSPDFDrawableProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The drawables of a page, by the provider they came from, and where they are drawn. */
public final class PageDrawableLayer extends PageView.PageRenderParams {

    @NonNull public final Map<PSPDFDrawableProvider, List<PSPDFDrawable>> drawables = new HashMap<>();
    /** Maps PDF coordinates of the page to the page view. */
    @NonNull public final Matrix pdfToViewMatrix = new Matrix();

    public PageDrawableLayer(PageView page, PageLayout.PageLayoutState state) {
        super(page, state);
    }

    public void clearDrawables() {
        MainThread.assertMainThread("Page drawables touched from non-main thread.");
        for (PSPDFDrawableProvider provider : drawables.keySet()) {
            provider.unregisterDrawableProviderObserver(this);
        }
        drawables.clear();
    }

    /** Fetches the provider's drawables for the page again and redraws it. */
    public void onDrawablesChanged(@NonNull PSPDFDrawableProvider provider) {
        MainThread.assertMainThread("Page drawables touched from non-main thread.");
        List<PSPDFDrawable> fresh = provider.getDrawablesForPage(page.getContext(), state.document, pageIndex);
        if (fresh == null) {
            fresh = Collections.emptyList();
        }
        page.applyMatrix(pdfToViewMatrix);
        for (PSPDFDrawable drawable : fresh) {
            drawable.updatePDFToViewTransformation(pdfToViewMatrix);
            drawable.setCallback(page);
        }
        drawables.put(provider, fresh);
        page.invalidate();
    }

    @Override
    public void recycle() {
        clearDrawables();
    }
}
