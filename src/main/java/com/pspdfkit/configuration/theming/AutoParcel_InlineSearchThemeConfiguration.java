/*
 * Holds nine int settings for the inline search UI as an immutable value that passes through an
 * Android Parcel: six packed colors, two drawable resource ids and the unannotated int
 * startSearchChars. Values enter through the package-private constructor or through CREATOR, which
 * reads them back from a Parcel in the order writeToParcel wrote them. equals, hashCode and
 * toString all use the nine fields in declaration order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final, package-private implementation of the abstract InlineSearchThemeConfiguration.
 */
final class AutoParcel_InlineSearchThemeConfiguration extends InlineSearchThemeConfiguration {

    /**
     * All fields are final. The six color fields come first, then the two drawable ids, then
     * startSearchChars, and every method below, including both parcel methods, follows that order.
     */
    private final int textColor;
    private final int hintTextColor;
    private final int navigationTextColor;
    private final int prevIconColorTint;
    private final int nextIconColorTint;
    private final int backIconColorTint;
    private final int prevIcon;
    private final int nextIcon;
    private final int startSearchChars;

    /**
     * Stores the arguments as given; startSearchChars has no annotation and no range check, so
     * negative or zero values are kept unchanged.
     */
    AutoParcel_InlineSearchThemeConfiguration(
            @ColorInt int textColor,
            @ColorInt int hintTextColor,
            @ColorInt int navigationTextColor,
            @ColorInt int prevIconColorTint,
            @ColorInt int nextIconColorTint,
            @ColorInt int backIconColorTint,
            @DrawableRes int prevIcon,
            @DrawableRes int nextIcon,
            int startSearchChars) {
        this.textColor = textColor;
        this.hintTextColor = hintTextColor;
        this.navigationTextColor = navigationTextColor;
        this.prevIconColorTint = prevIconColorTint;
        this.nextIconColorTint = nextIconColorTint;
        this.backIconColorTint = backIconColorTint;
        this.prevIcon = prevIcon;
        this.nextIcon = nextIcon;
        this.startSearchChars = startSearchChars;
    }

    @ColorInt
    @Override
    public int getTextColor() {
        return textColor;
    }

    @ColorInt
    @Override
    public int getHintTextColor() {
        return hintTextColor;
    }

    @ColorInt
    @Override
    public int getNavigationTextColor() {
        return navigationTextColor;
    }

    @ColorInt
    @Override
    public int getPrevIconColorTint() {
        return prevIconColorTint;
    }

    @ColorInt
    @Override
    public int getNextIconColorTint() {
        return nextIconColorTint;
    }

    @ColorInt
    @Override
    public int getBackIconColorTint() {
        return backIconColorTint;
    }

    @DrawableRes
    @Override
    public int getPrevIcon() {
        return prevIcon;
    }

    @DrawableRes
    @Override
    public int getNextIcon() {
        return nextIcon;
    }

    /**
     * Unlike the other getters, this one carries no resource annotation, so lint treats the result
     * as a plain int.
     */
    @Override
    public int getStartSearchChars() {
        return startSearchChars;
    }

    @Override
    public String toString() {
        // Prints colors as signed decimals, so 0x80000000, half-transparent black, appears as
        // textColor=-2147483648.
        return "InlineSearchThemeConfiguration{"
                + "textColor=" + textColor
                + ", hintTextColor=" + hintTextColor
                + ", navigationTextColor=" + navigationTextColor
                + ", prevIconColorTint=" + prevIconColorTint
                + ", nextIconColorTint=" + nextIconColorTint
                + ", backIconColorTint=" + backIconColorTint
                + ", prevIcon=" + prevIcon
                + ", nextIcon=" + nextIcon
                + ", startSearchChars=" + startSearchChars
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Equal to any InlineSearchThemeConfiguration whose nine getters return the same ints,
        // startSearchChars included; null fails instanceof and returns false.
        if (object instanceof InlineSearchThemeConfiguration) {
            InlineSearchThemeConfiguration that = (InlineSearchThemeConfiguration) object;
            return (this.textColor == that.getTextColor())
                    && (this.hintTextColor == that.getHintTextColor())
                    && (this.navigationTextColor == that.getNavigationTextColor())
                    && (this.prevIconColorTint == that.getPrevIconColorTint())
                    && (this.nextIconColorTint == that.getNextIconColorTint())
                    && (this.backIconColorTint == that.getBackIconColorTint())
                    && (this.prevIcon == that.getPrevIcon())
                    && (this.nextIcon == that.getNextIcon())
                    && (this.startSearchChars == that.getStartSearchChars());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the nine fields in order, multiplying by 1000003 before each XOR. Int overflow
        // wraps, so the result is the same for the same field values.
        int h = 1;
        h *= 1000003;
        h ^= this.textColor;
        h *= 1000003;
        h ^= this.hintTextColor;
        h *= 1000003;
        h ^= this.navigationTextColor;
        h *= 1000003;
        h ^= this.prevIconColorTint;
        h *= 1000003;
        h ^= this.nextIconColorTint;
        h *= 1000003;
        h ^= this.backIconColorTint;
        h *= 1000003;
        h ^= this.prevIcon;
        h *= 1000003;
        h ^= this.nextIcon;
        h *= 1000003;
        h ^= this.startSearchChars;
        return h;
    }

    /**
     * Passed to readValue for each of the nine reads in the Parcel constructor.
     */
    private static final ClassLoader classLoader = AutoParcel_InlineSearchThemeConfiguration.class.getClassLoader();

    /**
     * Android Parcelable {@link Creator} for AutoParcel_InlineSearchThemeConfiguration.
     */
    public static final Creator<AutoParcel_InlineSearchThemeConfiguration> CREATOR
            = new Creator<AutoParcel_InlineSearchThemeConfiguration>() {

        @Override
        public AutoParcel_InlineSearchThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_InlineSearchThemeConfiguration(in);
        }

        @Override
        public AutoParcel_InlineSearchThemeConfiguration[] newArray(int size) {
            // Returns a null-filled array of the requested length for Parcel's typed array reads.
            return new AutoParcel_InlineSearchThemeConfiguration[size];
        }
    };

	@Override
    public int describeContents() {
        // Returns 0 because only plain ints are written, with no file descriptors.
        return 0;
    }

    private AutoParcel_InlineSearchThemeConfiguration(Parcel in) {
        // Arguments are evaluated left to right, so the nine reads fill textColor through
        // startSearchChars in write order. An entry that is null or not an Integer makes the
        // unboxing or cast throw.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nine fields in the order the Parcel constructor reads them; changing one side
        // alone shifts every later value into the wrong field.
        dest.writeValue(textColor);
        dest.writeValue(hintTextColor);
        dest.writeValue(navigationTextColor);
        dest.writeValue(prevIconColorTint);
        dest.writeValue(nextIconColorTint);
        dest.writeValue(backIconColorTint);
        dest.writeValue(prevIcon);
        dest.writeValue(nextIcon);
        dest.writeValue(startSearchChars);
    }

}
