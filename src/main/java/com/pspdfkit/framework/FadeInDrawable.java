package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.NonNull;

/** A bitmap shown over its placeholder, faded in when it arrived slowly. */
public final class FadeInDrawable extends TransitionDrawable {

    private static final int FADE_DURATION = 200;

    public FadeInDrawable(@NonNull Context context, @NonNull Bitmap bitmap, @NonNull Drawable placeholder, boolean fade) {
        super(new Drawable[]{placeholder, new BitmapDrawable(context.getResources(), bitmap)});
        startTransition(fade ? FADE_DURATION : 0);
    }
}
