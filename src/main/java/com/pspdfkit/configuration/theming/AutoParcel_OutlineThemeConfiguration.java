/*
 * Holds three immutable theme values for the outline view and makes them Parcelable: a background
 * color, a list selector drawable resource id and a default text color. writeToParcel writes them
 * in field order, and the private Parcel constructor, called from CREATOR, reads them back in that
 * same order and passes them to the main constructor. equals and hashCode use all three values.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

final class AutoParcel_OutlineThemeConfiguration extends OutlineThemeConfiguration {

    private final int backgroundColor;
    /**
     * This is a drawable resource id rather than a color, and it is compared and hashed as a raw
     * id.
     */
    private final int listSelector;
    private final int defaultTextColor;

    AutoParcel_OutlineThemeConfiguration(
            @ColorInt int backgroundColor,
            @DrawableRes int listSelector,
            @ColorInt int defaultTextColor) {
        this.backgroundColor = backgroundColor;
        this.listSelector = listSelector;
        this.defaultTextColor = defaultTextColor;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @DrawableRes
    @Override
    public int getListSelector() {
        return listSelector;
    }

    @ColorInt
    @Override
    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    @Override
    public String toString() {
        return "OutlineThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", listSelector=" + listSelector
                + ", defaultTextColor=" + defaultTextColor
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any OutlineThemeConfiguration whose getters report the same three values is equal,
        // whatever its concrete class. A null argument fails the instanceof test.
        if (o instanceof OutlineThemeConfiguration) {
            OutlineThemeConfiguration that = (OutlineThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.listSelector == that.getListSelector())
                    && (this.defaultTextColor == that.getDefaultTextColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // This uses the same multiply-by-1000003-then-XOR step for each field. When all three
        // values are zero, the XORs change nothing and the result is 1000003 cubed, wrapped to 32
        // bits.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= listSelector;
        h *= 1000003;
        h ^= defaultTextColor;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must mirror the three reads in the Parcel constructor.
        dest.writeValue(backgroundColor);
        dest.writeValue(listSelector);
        dest.writeValue(defaultTextColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_OutlineThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_OutlineThemeConfiguration>() {
        @Override
        public AutoParcel_OutlineThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_OutlineThemeConfiguration(in);
        }

        @Override
        public AutoParcel_OutlineThemeConfiguration[] newArray(int size) {
            return new AutoParcel_OutlineThemeConfiguration[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_OutlineThemeConfiguration(Parcel in) {
        // The reads fill backgroundColor, listSelector and defaultTextColor in that order. A null
        // slot fails when it is unboxed.
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    private static final ClassLoader classLoader = AutoParcel_OutlineThemeConfiguration.class.getClassLoader();
}
