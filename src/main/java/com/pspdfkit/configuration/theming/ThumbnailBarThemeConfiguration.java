/*
 * Produces an immutable, parcelable description of the thumbnail bar's background color, thumbnail
 * size in pixels and border color. The Builder constructor resolves each value from the current
 * theme through the thumbnail bar style attribute, falling back to library resources and to black.
 * The setters can then override single values before build() hands all four to the generated
 * AutoParcel subclass. Width and height go through the validating setters even during
 * construction, so a theme resolving either to zero or less makes the constructor throw.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

import auto.parcel.AutoParcel;

@AutoParcel
public abstract class ThumbnailBarThemeConfiguration implements Parcelable {
    @ColorInt
    public abstract int getBackgroundColor();

    @IntRange(from = 1)
    public abstract int getThumbnailWidth();

    @IntRange(from = 1)
    public abstract int getThumbnailHeight();

    @ColorInt
    public abstract int getThumbnailBorderColor();

    public static class Builder {
        /** The base style that gets used if no other custom attributes are found. */
        private static final int thumbnailBarStyleAttr = R.attr.pspdf__thumbnailBarStyle;

        /** All the custom attributes we're looking for. */
        private static final int[] thumbnailBarStyleable = R.styleable.pspdf__ThumbnailBar;

        // Attributes.
        @ColorInt private int backgroundColor;
        @IntRange(from = 1) private int thumbnailWidth;
        @IntRange(from = 1) private int thumbnailHeight;
        @ColorInt private int thumbnailBorderColor;

        /**
         * Passing a null attribute set and a zero default style resource means values come only
         * from the style that the current theme assigns to the thumbnail bar style attribute;
         * entries it leaves unset fall back to the default given to each read.
         */
        public Builder(@NonNull Context context) {
            // Unpack the attributes.
            final TypedArray attrs =
                    context.getTheme().obtainStyledAttributes(null, thumbnailBarStyleable, thumbnailBarStyleAttr, 0);
            Resources resources = context.getResources();

            backgroundColor = attrs.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__backgroundColor, resources.getColor(R.color.pspdf__color));
            // Routed through the setter rather than assigned directly, so a themed width of 0 is
            // rejected here instead of reaching build().
            setThumbnailWidth(attrs.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailWidth, resources.getDimensionPixelSize(R.dimen.pspdf__thumbnail_width)));
            setThumbnailHeight(attrs.getDimensionPixelSize(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailHeight, resources.getDimensionPixelSize(R.dimen.pspdf__thumbnail_height)));
            thumbnailBorderColor = attrs.getColor(R.styleable.pspdf__ThumbnailBar_pspdf__thumbnailBorderColor, resources.getColor(android.R.color.black));

            // The TypedArray is recycled only after the last read above, because it must not be
            // read once recycled.
            attrs.recycle();
        }

        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @NonNull
        public Builder setThumbnailWidth(@IntRange(from = 1) int thumbnailWidth) {
            // Zero is rejected along with negatives: a width of 0 throws, while 1 is the smallest
            // accepted value.
            if (thumbnailWidth <= 0) {
                throw new IllegalArgumentException("Thumbnail width has to be larger than 0.");
            }
            this.thumbnailWidth = thumbnailWidth;
            return this;
        }

        @NonNull
        public Builder setThumbnailHeight(@IntRange(from = 1) int thumbnailHeight) {
            if (thumbnailHeight <= 0) {
                throw new IllegalArgumentException("Thumbnail height has to be larger than 0.");
            }
            this.thumbnailHeight = thumbnailHeight;
            return this;
        }

        @NonNull
        public Builder setThumbnailBorderColor(@ColorInt int thumbnailBorderColor) {
            this.thumbnailBorderColor = thumbnailBorderColor;
            return this;
        }

        @NonNull
        public ThumbnailBarThemeConfiguration build() {
            // Arguments must follow the order in which the abstract getters are declared, since
            // the generated constructor takes its fields in that order.
            return new AutoParcel_ThumbnailBarThemeConfiguration(backgroundColor, thumbnailWidth, thumbnailHeight,
                    thumbnailBorderColor);
        }
    }
}
