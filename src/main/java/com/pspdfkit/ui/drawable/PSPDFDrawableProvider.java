package com.pspdfkit.ui.drawable;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PSPDFDocument;
import com.pspdfkit.framework.PageDrawableLayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the drawables shown over the pages of a document. When they change, the provider tells
 * the pages that show them to fetch them again.
 */
public abstract class PSPDFDrawableProvider {

    private final List<PageDrawableLayer> observers = new ArrayList<>();

    @Nullable
    public abstract List<PSPDFDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PSPDFDocument document, int pageNumber);

    public void registerDrawableProviderObserver(@NonNull PageDrawableLayer observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterDrawableProviderObserver(@NonNull PageDrawableLayer observer) {
        observers.remove(observer);
    }

    /** Asks every page showing this provider's drawables to fetch them again. */
    public void notifyDrawablesChanged() {
        for (PageDrawableLayer observer : new ArrayList<>(observers)) {
            observer.onDrawablesChanged(this);
        }
    }
}
