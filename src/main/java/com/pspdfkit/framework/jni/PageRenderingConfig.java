/*
 * Bundles the options the core reads when it renders a page, as DocumentEditor.render takes it;
 * each field is set once in the constructor. Five fields have public getters, and the rest are
 * package-private, so only code in the jni package can read them.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;

/** How the core renders a page into a bitmap. */
public final class PageRenderingConfig {
    final boolean mRenderAnnotations;
    /** Object numbers of annotations left out, e.g. while they are edited on top of the page. */
    @Nullable final ArrayList<Integer> mExcludedAnnotations;
    /** Types drawn as the viewer's icon rather than their appearance. */
    @NonNull final ArrayList<AnnotationType> mIconAnnotationTypes;
    final boolean mToGrayscale;
    final boolean mInvertColors;
    final boolean mRenderForPrinting;
    final boolean mRenderFormFields;
    final byte mRotation;
    final boolean mSmoothing;
    final boolean mHasAlpha;

    /**
     * Both lists are stored as passed, not copied, so later changes the caller makes to them show
     * through the fields.
     */
    public PageRenderingConfig(boolean renderAnnotations, @Nullable ArrayList<Integer> excludedAnnotations,
                               @NonNull ArrayList<AnnotationType> iconAnnotationTypes, boolean toGrayscale,
                               boolean invertColors, boolean renderForPrinting, boolean renderFormFields,
                               byte rotation, boolean smoothing, boolean hasAlpha) {
        this.mRenderAnnotations = renderAnnotations;
        this.mExcludedAnnotations = excludedAnnotations;
        this.mIconAnnotationTypes = iconAnnotationTypes;
        this.mToGrayscale = toGrayscale;
        this.mInvertColors = invertColors;
        this.mRenderForPrinting = renderForPrinting;
        this.mRenderFormFields = renderFormFields;
        this.mRotation = rotation;
        this.mSmoothing = smoothing;
        this.mHasAlpha = hasAlpha;
    }

    public boolean getRenderAnnotations() {
        return mRenderAnnotations;
    }

    /**
     * Null means no annotation is left out; PageLayoutState.getRenderOptions gives null for an
     * empty list and a fresh non-empty copy otherwise.
     */
    @Nullable
    public ArrayList<Integer> getExcludedAnnotations() {
        return mExcludedAnnotations;
    }

    public boolean getToGrayscale() {
        return mToGrayscale;
    }

    public boolean getInvertColors() {
        return mInvertColors;
    }

    public boolean getHasAlpha() {
        return mHasAlpha;
    }
}
