package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;

/** Characters of a page and the rects (in PDF coordinates) they cover, one per line. */
public final class TextRange {
    @NonNull final Range mRange;
    @NonNull final ArrayList<RectF> mRects;

    public TextRange(@NonNull Range range, @NonNull ArrayList<RectF> rects) {
        this.mRange = range;
        this.mRects = rects;
    }

    @NonNull
    public Range getRange() {
        return mRange;
    }

    @NonNull
    public ArrayList<RectF> getRects() {
        return mRects;
    }
}
