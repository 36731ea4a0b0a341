/*
 * Stores the password view's theme as five immutable ints, four colors and one drawable resource
 * id for its icon, and carries them between components as a Parcelable. Values go from the
 * constructor into final fields and come out through the getters. writeToParcel and the private
 * Parcel constructor share one field order. equals and hashCode take all five values into account.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

final class AutoParcel_PasswordViewThemeConfiguration extends PasswordViewThemeConfiguration {

    private final int color;
    private final int hintColor;
    private final int errorColor;
    private final int floatingHintColor;
    /**
     * This holds a resource id, not a color. Comparing and hashing use the raw id value.
     */
    private final int iconResourceId;

    /**
     * All five parameters are ints passed by position, so a caller that swaps hintColor and
     * floatingHintColor still compiles.
     */
    AutoParcel_PasswordViewThemeConfiguration(
            @ColorInt int color,
            @ColorInt int hintColor,
            @ColorInt int errorColor,
            @ColorInt int floatingHintColor,
            @DrawableRes int iconResourceId) {
        this.color = color;
        this.hintColor = hintColor;
        this.errorColor = errorColor;
        this.floatingHintColor = floatingHintColor;
        this.iconResourceId = iconResourceId;
    }

    @ColorInt
    @Override
    public int getColor() {
        return color;
    }

    @ColorInt
    @Override
    public int getHintColor() {
        return hintColor;
    }

    @ColorInt
    @Override
    public int getErrorColor() {
        return errorColor;
    }

    @ColorInt
    @Override
    public int getFloatingHintColor() {
        return floatingHintColor;
    }

    @DrawableRes
    @Override
    public int getIconResourceId() {
        return iconResourceId;
    }

    @Override
    public String toString() {
        return "PasswordViewThemeConfiguration{"
                + "color=" + color
                + ", hintColor=" + hintColor
                + ", errorColor=" + errorColor
                + ", floatingHintColor=" + floatingHintColor
                + ", iconResourceId=" + iconResourceId
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The comparison reads through the getters of the abstract type, so any
        // PasswordViewThemeConfiguration that reports the same five values counts as equal. A null
        // argument fails the instanceof test.
        if (o instanceof PasswordViewThemeConfiguration) {
            PasswordViewThemeConfiguration that = (PasswordViewThemeConfiguration) o;
            return (this.color == that.getColor())
                    && (this.hintColor == that.getHintColor())
                    && (this.errorColor == that.getErrorColor())
                    && (this.floatingHintColor == that.getFloatingHintColor())
                    && (this.iconResourceId == that.getIconResourceId());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is mixed in by multiplying by 1000003 and then XORing. Earlier fields are
        // multiplied more times, so the hash depends on order. Swapping the values of hintColor
        // and errorColor usually changes it.
        int h = 1;
        h *= 1000003;
        h ^= color;
        h *= 1000003;
        h ^= hintColor;
        h *= 1000003;
        h ^= errorColor;
        h *= 1000003;
        h ^= floatingHintColor;
        h *= 1000003;
        h ^= iconResourceId;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order color, hintColor, errorColor, floatingHintColor, iconResourceId is the
        // contract with the reads in the Parcel constructor.
        dest.writeValue(color);
        dest.writeValue(hintColor);
        dest.writeValue(errorColor);
        dest.writeValue(floatingHintColor);
        dest.writeValue(iconResourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_PasswordViewThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_PasswordViewThemeConfiguration>() {
        @Override
        public AutoParcel_PasswordViewThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_PasswordViewThemeConfiguration(in);
        }

        @Override
        public AutoParcel_PasswordViewThemeConfiguration[] newArray(int size) {
            return new AutoParcel_PasswordViewThemeConfiguration[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_PasswordViewThemeConfiguration(Parcel in) {
        // The five casts consume slots in write order. Adding a field means adding a write and a
        // read at the same position.
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * The loader is first used after class initialization, so its place after CREATOR does not
     * matter.
     */
    private static final ClassLoader classLoader = AutoParcel_PasswordViewThemeConfiguration.class.getClassLoader();
}
