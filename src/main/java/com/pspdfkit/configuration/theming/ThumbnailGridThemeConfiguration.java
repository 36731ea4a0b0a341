/*
 * Produces an immutable, parcelable thumbnail grid theme holding just a background color. The
 * Builder constructor reads that color from the style the current theme assigns to the thumbnail
 * grid style attribute, using the library's black color resource when the style leaves it unset.
 * setBackgroundColor can then replace it before build() wraps it in the generated AutoParcel
 * subclass.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class ThumbnailGridThemeConfiguration implements Parcelable {
    @ColorInt public abstract int getBackgroundColor();

    public static class Builder {
        /** The base style that gets used if no other custom attributes are found. */
        private static final int thumbnailGridStyleAttr = R.attr.pspdf__thumbnailGridStyle;

        /** All the custom attributes we're looking for. */
        private static final int[] thumbnailGridStyleable = R.styleable.pspdf__ThumbnailGrid;

        // Attributes.
        @ColorInt private int backgroundColor;

        public Builder(@NonNull Context context) {
            // Unpack the attributes.
            final TypedArray attr =
                    context.getTheme().obtainStyledAttributes(null, thumbnailGridStyleable, thumbnailGridStyleAttr, 0);
            Resources resources = context.getResources();

            backgroundColor = attr.getColor(R.styleable.pspdf__ThumbnailGrid_pspdf__backgroundColor, resources.getColor(R.color.pspdf__color_black));

            // Recycled once the single color has been read, since the TypedArray is not used after
            // this point.
            attr.recycle();
        }

        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @NonNull
        public ThumbnailGridThemeConfiguration build() {
            return new AutoParcel_ThumbnailGridThemeConfiguration(backgroundColor);
        }
    }
}
