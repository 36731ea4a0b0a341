package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

/**
 * Creates a string terminated by a Unicode ellipsis character.
 */
public final class TextEllipsis {
	@NonNull
	public static String getEllipsizedString(@NonNull final Context context, @StringRes final int resId) {
		// Appends U+2026, a single ellipsis character rather than three dots.
		return context.getString(resId).concat("\u2026");
	}
}
