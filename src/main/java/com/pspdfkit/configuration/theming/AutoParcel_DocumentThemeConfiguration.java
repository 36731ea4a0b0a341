/*
 * Holds ten values for theming a document view: a background colour, search-result colours, border
 * width, paddings, and a corner-radius ratio with lower and upper radius bounds. They sit in final
 * fields that only the constructors set. Getters return them unchanged, and equals and hashCode
 * cover all ten, so instances can serve as map keys. writeToParcel and the private Parcel
 * constructor carry the values across a Parcel in one shared fixed order. Parcelable code rebuilds
 * instances through CREATOR.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;

/**
 * Immutable Parcelable value type for document theming, written like its generated siblings.
 */
final class AutoParcel_DocumentThemeConfiguration extends DocumentThemeConfiguration {

    private final int backgroundColor;
    private final int searchResultBackgroundColor;
    private final int searchResultBorderColor;
    private final int searchResultBorderWidth;
    private final int searchResultPadding;
    private final int searchResultAnnotationPadding;
    private final int searchResultAnimationPadding;
    private final float searchResultCornerRadiusToHeightRatio;
    private final int searchResultMinCornerRadius;
    private final int searchResultMaxCornerRadius;

    /**
     * Package-private, so only code in this package creates instances directly. Arguments are
     * stored exactly as given, with no range or ordering checks; for example, a minimum corner
     * radius of 20 with a maximum of 10 is kept as it is.
     */
    AutoParcel_DocumentThemeConfiguration(
            @ColorInt int backgroundColor,
            @ColorInt int searchResultBackgroundColor,
            @ColorInt int searchResultBorderColor,
            int searchResultBorderWidth,
            int searchResultPadding,
            int searchResultAnnotationPadding,
            int searchResultAnimationPadding,
            float searchResultCornerRadiusToHeightRatio,
            int searchResultMinCornerRadius,
            int searchResultMaxCornerRadius) {
        this.backgroundColor = backgroundColor;
        this.searchResultBackgroundColor = searchResultBackgroundColor;
        this.searchResultBorderColor = searchResultBorderColor;
        this.searchResultBorderWidth = searchResultBorderWidth;
        this.searchResultPadding = searchResultPadding;
        this.searchResultAnnotationPadding = searchResultAnnotationPadding;
        this.searchResultAnimationPadding = searchResultAnimationPadding;
        this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
        this.searchResultMinCornerRadius = searchResultMinCornerRadius;
        this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @ColorInt
    @Override
    public int getSearchResultBackgroundColor() {
        return searchResultBackgroundColor;
    }

    @ColorInt
    @Override
    public int getSearchResultBorderColor() {
        return searchResultBorderColor;
    }

    @Override
    public int getSearchResultBorderWidth() {
        return searchResultBorderWidth;
    }

    @Override
    public int getSearchResultPadding() {
        return searchResultPadding;
    }

    @Override
    public int getSearchResultAnnotationPadding() {
        return searchResultAnnotationPadding;
    }

    @Override
    public int getSearchResultAnimationPadding() {
        return searchResultAnimationPadding;
    }

    @Override
    public float getSearchResultCornerRadiusToHeightRatio() {
        return searchResultCornerRadiusToHeightRatio;
    }

    @Override
    public int getSearchResultMinCornerRadius() {
        return searchResultMinCornerRadius;
    }

    @Override
    public int getSearchResultMaxCornerRadius() {
        return searchResultMaxCornerRadius;
    }

    @Override
    public String toString() {
        // Prints every field under the base type's name. Colours print as signed decimal ints, so
        // opaque white, 0xFFFFFFFF, shows as -1.
        return "DocumentThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", searchResultBackgroundColor=" + searchResultBackgroundColor
                + ", searchResultBorderColor=" + searchResultBorderColor
                + ", searchResultBorderWidth=" + searchResultBorderWidth
                + ", searchResultPadding=" + searchResultPadding
                + ", searchResultAnnotationPadding=" + searchResultAnnotationPadding
                + ", searchResultAnimationPadding=" + searchResultAnimationPadding
                + ", searchResultCornerRadiusToHeightRatio=" + searchResultCornerRadiusToHeightRatio
                + ", searchResultMinCornerRadius=" + searchResultMinCornerRadius
                + ", searchResultMaxCornerRadius=" + searchResultMaxCornerRadius
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any DocumentThemeConfiguration, not only this class, and reads the other object
        // through its getters. A different subclass holding the same ten values therefore compares
        // equal.
        if (o instanceof DocumentThemeConfiguration) {
            DocumentThemeConfiguration that = (DocumentThemeConfiguration) o;
            // Ints are compared with ==. The ratio is compared through Float.floatToIntBits, so
            // NaN equals NaN while 0.0f and -0.0f differ. These are the same bits that hashCode
            // mixes in.
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.searchResultBackgroundColor == that.getSearchResultBackgroundColor())
                    && (this.searchResultBorderColor == that.getSearchResultBorderColor())
                    && (this.searchResultBorderWidth == that.getSearchResultBorderWidth())
                    && (this.searchResultPadding == that.getSearchResultPadding())
                    && (this.searchResultAnnotationPadding == that.getSearchResultAnnotationPadding())
                    && (this.searchResultAnimationPadding == that.getSearchResultAnimationPadding())
                    && (Float.floatToIntBits(this.searchResultCornerRadiusToHeightRatio) == Float.floatToIntBits(that.getSearchResultCornerRadiusToHeightRatio()))
                    && (this.searchResultMinCornerRadius == that.getSearchResultMinCornerRadius())
                    && (this.searchResultMaxCornerRadius == that.getSearchResultMaxCornerRadius());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs the field in, letting
        // int overflow wrap. With a zero background colour, h is 1000003 after the first field;
        // the next multiply gives 1000006000009, which wraps to -721379959 before the next field
        // is XORed.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= searchResultBackgroundColor;
        h *= 1000003;
        h ^= searchResultBorderColor;
        h *= 1000003;
        h ^= searchResultBorderWidth;
        h *= 1000003;
        h ^= searchResultPadding;
        h *= 1000003;
        h ^= searchResultAnnotationPadding;
        h *= 1000003;
        h ^= searchResultAnimationPadding;
        h *= 1000003;
        // Hashes the ratio's bit pattern, so two objects that equals treats as equal also get
        // equal hashes.
        h ^= Float.floatToIntBits(searchResultCornerRadiusToHeightRatio);
        h *= 1000003;
        h ^= searchResultMinCornerRadius;
        h *= 1000003;
        h ^= searchResultMaxCornerRadius;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeValue boxes the primitive and writes a type tag ahead of it. The Parcel
        // constructor reads the values back in exactly this order, so adding, removing or moving a
        // field means changing both places the same way.
        dest.writeValue(backgroundColor);
        dest.writeValue(searchResultBackgroundColor);
        dest.writeValue(searchResultBorderColor);
        dest.writeValue(searchResultBorderWidth);
        dest.writeValue(searchResultPadding);
        dest.writeValue(searchResultAnnotationPadding);
        dest.writeValue(searchResultAnimationPadding);
        dest.writeValue(searchResultCornerRadiusToHeightRatio);
        dest.writeValue(searchResultMinCornerRadius);
        dest.writeValue(searchResultMaxCornerRadius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_DocumentThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_DocumentThemeConfiguration>() {
        @Override
        public AutoParcel_DocumentThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_DocumentThemeConfiguration(in);
        }

        @Override
        public AutoParcel_DocumentThemeConfiguration[] newArray(int size) {
            return new AutoParcel_DocumentThemeConfiguration[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_DocumentThemeConfiguration(Parcel in) {
        // Reads the ten values in the order they were written. Each readValue result is cast to
        // Integer or Float and unboxed into the matching parameter. A parcel written in another
        // order, or holding other types, fails the cast with ClassCastException.
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Float) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * Passed to each readValue call. It is declared after CREATOR but is only read inside
     * createFromParcel, which cannot run before class initialisation has set it.
     */
    private static final ClassLoader classLoader = AutoParcel_DocumentThemeConfiguration.class.getClassLoader();
}
