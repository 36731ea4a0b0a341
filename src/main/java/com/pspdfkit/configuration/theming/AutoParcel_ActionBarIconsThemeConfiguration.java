/*
 * Holds ten int settings for action bar icons as an immutable value that can be passed through an
 * Android Parcel: two packed colors and eight drawable resource ids. Callers build it with the
 * package-private constructor. CREATOR rebuilds it by reading the ten values back in the order
 * writeToParcel wrote them. equals and hashCode cover all ten fields, so instances with identical
 * ints act as the same key in sets and maps, and nothing can change after construction.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final and package-private, so code outside this package works with it only as
 * ActionBarIconsThemeConfiguration.
 */
final class AutoParcel_ActionBarIconsThemeConfiguration extends ActionBarIconsThemeConfiguration {

    /**
     * Each field is final and set once. The same field order runs through the constructor,
     * toString, equals, hashCode and both parcel methods, and the parcel read and write orders
     * must match exactly.
     */
    private final int iconsColor;
    private final int iconsColorActivated;
    private final int outlineIcon;
    private final int searchIcon;
    private final int thumbnailGridIcon;
    private final int searchIconActivated;
    private final int outlineIconActivated;
    private final int thumbnailGridIconActivated;
    private final int editAnnotationsIcon;
    private final int shareIcon;

    AutoParcel_ActionBarIconsThemeConfiguration(
            @ColorInt int iconsColor,
            @ColorInt int iconsColorActivated,
            @DrawableRes int outlineIcon,
            @DrawableRes int searchIcon,
            @DrawableRes int thumbnailGridIcon,
            @DrawableRes int searchIconActivated,
            @DrawableRes int outlineIconActivated,
            @DrawableRes int thumbnailGridIconActivated,
            @DrawableRes int editAnnotationsIcon,
            @DrawableRes int shareIcon) {
        this.iconsColor = iconsColor;
        this.iconsColorActivated = iconsColorActivated;
        this.outlineIcon = outlineIcon;
        this.searchIcon = searchIcon;
        this.thumbnailGridIcon = thumbnailGridIcon;
        this.searchIconActivated = searchIconActivated;
        this.outlineIconActivated = outlineIconActivated;
        this.thumbnailGridIconActivated = thumbnailGridIconActivated;
        this.editAnnotationsIcon = editAnnotationsIcon;
        this.shareIcon = shareIcon;
    }

    @ColorInt
    @Override
    public int getIconsColor() {
        return iconsColor;
    }

    @ColorInt
    @Override
    public int getIconsColorActivated() {
        return iconsColorActivated;
    }

    @DrawableRes
    @Override
    public int getOutlineIcon() {
        return outlineIcon;
    }

    @DrawableRes
    @Override
    public int getSearchIcon() {
        return searchIcon;
    }

    @DrawableRes
    @Override
    public int getThumbnailGridIcon() {
        return thumbnailGridIcon;
    }

    @DrawableRes
    @Override
    public int getSearchIconActivated() {
        return searchIconActivated;
    }

    @DrawableRes
    @Override
    public int getOutlineIconActivated() {
        return outlineIconActivated;
    }

    @DrawableRes
    @Override
    public int getThumbnailGridIconActivated() {
        return thumbnailGridIconActivated;
    }

    @DrawableRes
    @Override
    public int getEditAnnotationsIcon() {
        return editAnnotationsIcon;
    }

    @DrawableRes
    @Override
    public int getShareIcon() {
        return shareIcon;
    }

    @Override
    public String toString() {
        // Prints every field as a signed decimal int, so an opaque white color 0xFFFFFFFF shows as
        // iconsColor=-1, not in hex.
        return "ActionBarIconsThemeConfiguration{"
                + "iconsColor=" + iconsColor
                + ", iconsColorActivated=" + iconsColorActivated
                + ", outlineIcon=" + outlineIcon
                + ", searchIcon=" + searchIcon
                + ", thumbnailGridIcon=" + thumbnailGridIcon
                + ", searchIconActivated=" + searchIconActivated
                + ", outlineIconActivated=" + outlineIconActivated
                + ", thumbnailGridIconActivated=" + thumbnailGridIconActivated
                + ", editAnnotationsIcon=" + editAnnotationsIcon
                + ", shareIcon=" + shareIcon
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        // Any instance of the abstract type can be equal, not just this class, because the other
        // side is read through its getters; null fails instanceof and falls through to false.
        if (object == this) {
            return true;
        }
        if (object instanceof ActionBarIconsThemeConfiguration) {
            ActionBarIconsThemeConfiguration that = (ActionBarIconsThemeConfiguration) object;
            return (this.iconsColor == that.getIconsColor())
                    && (this.iconsColorActivated == that.getIconsColorActivated())
                    && (this.outlineIcon == that.getOutlineIcon())
                    && (this.searchIcon == that.getSearchIcon())
                    && (this.thumbnailGridIcon == that.getThumbnailGridIcon())
                    && (this.searchIconActivated == that.getSearchIconActivated())
                    && (this.outlineIconActivated == that.getOutlineIconActivated())
                    && (this.thumbnailGridIconActivated == that.getThumbnailGridIconActivated())
                    && (this.editAnnotationsIcon == that.getEditAnnotationsIcon())
                    && (this.shareIcon == that.getShareIcon());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts at 1, then for each field multiplies by 1000003 and XORs the field in, letting
        // int overflow wrap. Because each step multiplies before the next XOR, swapping two
        // different values between fields changes the hash.
        int h = 1;
        h *= 1000003;
        h ^= this.iconsColor;
        h *= 1000003;
        h ^= this.iconsColorActivated;
        h *= 1000003;
        h ^= this.outlineIcon;
        h *= 1000003;
        h ^= this.searchIcon;
        h *= 1000003;
        h ^= this.thumbnailGridIcon;
        h *= 1000003;
        h ^= this.searchIconActivated;
        h *= 1000003;
        h ^= this.outlineIconActivated;
        h *= 1000003;
        h ^= this.thumbnailGridIconActivated;
        h *= 1000003;
        h ^= this.editAnnotationsIcon;
        h *= 1000003;
        h ^= this.shareIcon;
        return h;
    }

    /**
     * Handed to readValue when unparceling; Integer entries need no class lookup, but readValue
     * takes a loader for types that do.
     */
    private static final ClassLoader classLoader = AutoParcel_ActionBarIconsThemeConfiguration.class.getClassLoader();

    /**
     * Android Parcelable {@link Creator} for AutoParcel_ActionBarIconsThemeConfiguration.
     */
    public static final Creator<AutoParcel_ActionBarIconsThemeConfiguration> CREATOR
            = new Creator<AutoParcel_ActionBarIconsThemeConfiguration>() {

        @Override
        public AutoParcel_ActionBarIconsThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ActionBarIconsThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ActionBarIconsThemeConfiguration[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable contract expects.
            return new AutoParcel_ActionBarIconsThemeConfiguration[size];
        }
    };

	@Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    private AutoParcel_ActionBarIconsThemeConfiguration(Parcel in) {
        // Reads ten values in the order writeToParcel writes them and passes them positionally to
        // the main constructor. Each readValue result is cast to Integer and unboxed, so a
        // different type at a position throws ClassCastException and a null entry throws
        // NullPointerException.
        this(
                ((Integer) in.readValue(classLoader)).intValue(),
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
        // writeValue boxes each int and writes a type tag before it, which is why readValue
        // returns an Integer; moving a line here without moving its matching read swaps fields
        // silently.
        dest.writeValue(iconsColor);
        dest.writeValue(iconsColorActivated);
        dest.writeValue(outlineIcon);
        dest.writeValue(searchIcon);
        dest.writeValue(thumbnailGridIcon);
        dest.writeValue(searchIconActivated);
        dest.writeValue(outlineIconActivated);
        dest.writeValue(thumbnailGridIconActivated);
        dest.writeValue(editAnnotationsIcon);
        dest.writeValue(shareIcon);
    }

}
