/*
 * Holds the thumbnail bar's background colour, thumbnail width and height, and thumbnail border
 * colour in final fields set once. The getters, equals, hashCode and toString all work over these
 * four values. writeToParcel and the private Parcel constructor must keep the same field order to
 * round-trip an instance through a Parcel via CREATOR.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

/**
 * Immutable Parcelable value type for thumbnail bar theming, written like its generated siblings.
 */
final class AutoParcel_ThumbnailBarThemeConfiguration extends ThumbnailBarThemeConfiguration {

    private final int backgroundColor;
    private final int thumbnailWidth;
    private final int thumbnailHeight;
    private final int thumbnailBorderColor;

    /**
     * Stores the four values exactly as given; a zero or negative thumbnail size is not rejected
     * here.
     */
    AutoParcel_ThumbnailBarThemeConfiguration(
            @ColorInt int backgroundColor,
            int thumbnailWidth,
            int thumbnailHeight,
            @ColorInt int thumbnailBorderColor) {
        this.backgroundColor = backgroundColor;
        this.thumbnailWidth = thumbnailWidth;
        this.thumbnailHeight = thumbnailHeight;
        this.thumbnailBorderColor = thumbnailBorderColor;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    @Override
    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    @ColorInt
    @Override
    public int getThumbnailBorderColor() {
        return thumbnailBorderColor;
    }

    @Override
    public String toString() {
        return "ThumbnailBarThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", thumbnailWidth=" + thumbnailWidth
                + ", thumbnailHeight=" + thumbnailHeight
                + ", thumbnailBorderColor=" + thumbnailBorderColor
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ThumbnailBarThemeConfiguration with the same four getter values is equal, whatever
        // its concrete class.
        if (o instanceof ThumbnailBarThemeConfiguration) {
            ThumbnailBarThemeConfiguration that = (ThumbnailBarThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.thumbnailWidth == that.getThumbnailWidth())
                    && (this.thumbnailHeight == that.getThumbnailHeight())
                    && (this.thumbnailBorderColor == that.getThumbnailBorderColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same scheme as the other theming type: multiply by 1000003, then XOR each field in
        // declaration order, with int overflow wrapping. Because order matters, swapping the width
        // and height values usually changes the hash.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= thumbnailWidth;
        h *= 1000003;
        h ^= thumbnailHeight;
        h *= 1000003;
        h ^= thumbnailBorderColor;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes background colour, width, height and border colour as boxed Integers, in the
        // order the Parcel constructor reads them.
        dest.writeValue(backgroundColor);
        dest.writeValue(thumbnailWidth);
        dest.writeValue(thumbnailHeight);
        dest.writeValue(thumbnailBorderColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_ThumbnailBarThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_ThumbnailBarThemeConfiguration>() {
        @Override
        public AutoParcel_ThumbnailBarThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ThumbnailBarThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ThumbnailBarThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ThumbnailBarThemeConfiguration[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_ThumbnailBarThemeConfiguration(Parcel in) {
        // Every value comes back as an Integer that is unboxed into an int parameter. Changing the
        // write order would silently swap values between fields rather than fail, since all four
        // share the same type.
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * Only read when a parcel is unpacked, after class initialisation has assigned it.
     */
    private static final ClassLoader classLoader = AutoParcel_ThumbnailBarThemeConfiguration.class.getClassLoader();
}
