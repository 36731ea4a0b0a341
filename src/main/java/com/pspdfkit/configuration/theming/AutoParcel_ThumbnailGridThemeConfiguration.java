/*
 * Wraps one immutable background color for the thumbnail grid and makes it Parcelable.
 * writeToParcel writes the single int, and CREATOR reads it back through the private Parcel
 * constructor. equals and hashCode depend on that one value.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

final class AutoParcel_ThumbnailGridThemeConfiguration extends ThumbnailGridThemeConfiguration {

    private final int backgroundColor;

    AutoParcel_ThumbnailGridThemeConfiguration(
            @ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String toString() {
        return "ThumbnailGridThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any ThumbnailGridThemeConfiguration with the same background color is equal, whatever
        // its concrete class.
        if (o instanceof ThumbnailGridThemeConfiguration) {
            ThumbnailGridThemeConfiguration that = (ThumbnailGridThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For a backgroundColor of 5, h becomes 1 * 1000003 = 1000003, and then 1000003 ^ 5 =
        // 1000006. An opaque color such as 0xFF000000 flips the top byte instead.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This single write must match the single read in the Parcel constructor.
        dest.writeValue(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_ThumbnailGridThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_ThumbnailGridThemeConfiguration>() {
        @Override
        public AutoParcel_ThumbnailGridThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ThumbnailGridThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ThumbnailGridThemeConfiguration[] newArray(int size) {
            return new AutoParcel_ThumbnailGridThemeConfiguration[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_ThumbnailGridThemeConfiguration(Parcel in) {
        // A null or non-Integer slot fails here on unboxing or on the cast.
        this(
                (Integer) in.readValue(classLoader));
    }

    private static final ClassLoader classLoader = AutoParcel_ThumbnailGridThemeConfiguration.class.getClassLoader();
}
