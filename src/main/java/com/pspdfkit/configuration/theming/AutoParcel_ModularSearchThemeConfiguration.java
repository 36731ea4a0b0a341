/*
 * Holds an immutable set of fourteen int values for the modular search view's theme and returns
 * each through a getter of its abstract base. Twelve of the values are colors, one is a drawable
 * resource id and two are plain counts. Instances move between Android components as a Parcelable.
 * writeToParcel flattens the fields in one fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order and passes them to the main
 * constructor. equals and hashCode cover all fourteen fields, so two configurations with the same
 * values compare and hash alike.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * The class is final and package-private and its constructor is package-private, so only code in
 * this package creates instances. Every field is final, so a configuration never changes after
 * construction.
 */
final class AutoParcel_ModularSearchThemeConfiguration extends ModularSearchThemeConfiguration {

    private final int backgroundColor;
    private final int inputFieldTextColor;
    private final int inputFieldHintColor;
    private final int inputFieldBackgroundColor;
    private final int separatorColor;
    private final int listItemBackgroundColor;
    private final int listItemTitleColor;
    private final int listItemSubtitleColor;
    private final int listSelector;
    private final int highlightBackgroundColor;
    private final int highlightTextColor;
    private final int highlightBorderColor;
    /**
     * startSearchChars and snippetLength are stored as given with no range check, so zero or
     * negative values pass through unchanged.
     */
    private final int startSearchChars;
    private final int snippetLength;

    /**
     * Every parameter is an int and callers pass them by position, including the Parcel
     * constructor below. Reordering the parameters would still compile but would silently swap
     * values.
     */
    AutoParcel_ModularSearchThemeConfiguration(
            @ColorInt int backgroundColor,
            @ColorInt int inputFieldTextColor,
            @ColorInt int inputFieldHintColor,
            @ColorInt int inputFieldBackgroundColor,
            @ColorInt int separatorColor,
            @ColorInt int listItemBackgroundColor,
            @ColorInt int listItemTitleColor,
            @ColorInt int listItemSubtitleColor,
            @DrawableRes int listSelector,
            @ColorInt int highlightBackgroundColor,
            @ColorInt int highlightTextColor,
            @ColorInt int highlightBorderColor,
            int startSearchChars,
            int snippetLength) {
        this.backgroundColor = backgroundColor;
        this.inputFieldTextColor = inputFieldTextColor;
        this.inputFieldHintColor = inputFieldHintColor;
        this.inputFieldBackgroundColor = inputFieldBackgroundColor;
        this.separatorColor = separatorColor;
        this.listItemBackgroundColor = listItemBackgroundColor;
        this.listItemTitleColor = listItemTitleColor;
        this.listItemSubtitleColor = listItemSubtitleColor;
        this.listSelector = listSelector;
        this.highlightBackgroundColor = highlightBackgroundColor;
        this.highlightTextColor = highlightTextColor;
        this.highlightBorderColor = highlightBorderColor;
        this.startSearchChars = startSearchChars;
        this.snippetLength = snippetLength;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @ColorInt
    @Override
    public int getInputFieldTextColor() {
        return inputFieldTextColor;
    }

    @ColorInt
    @Override
    public int getInputFieldHintColor() {
        return inputFieldHintColor;
    }

    @ColorInt
    @Override
    public int getInputFieldBackgroundColor() {
        return inputFieldBackgroundColor;
    }

    @ColorInt
    @Override
    public int getSeparatorColor() {
        return separatorColor;
    }

    @ColorInt
    @Override
    public int getListItemBackgroundColor() {
        return listItemBackgroundColor;
    }

    @ColorInt
    @Override
    public int getListItemTitleColor() {
        return listItemTitleColor;
    }

    @ColorInt
    @Override
    public int getListItemSubtitleColor() {
        return listItemSubtitleColor;
    }

    @DrawableRes
    @Override
    public int getListSelector() {
        return listSelector;
    }

    @ColorInt
    @Override
    public int getHighlightBackgroundColor() {
        return highlightBackgroundColor;
    }

    @ColorInt
    @Override
    public int getHighlightTextColor() {
        return highlightTextColor;
    }

    @ColorInt
    @Override
    public int getHighlightBorderColor() {
        return highlightBorderColor;
    }

    @Override
    public int getStartSearchChars() {
        return startSearchChars;
    }

    @Override
    public int getSnippetLength() {
        return snippetLength;
    }

    @Override
    public String toString() {
        // Every value prints as a signed decimal, so colors with a set alpha high bit show up as
        // negative numbers.
        return "ModularSearchThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + ", inputFieldTextColor=" + inputFieldTextColor
                + ", inputFieldHintColor=" + inputFieldHintColor
                + ", inputFieldBackgroundColor=" + inputFieldBackgroundColor
                + ", separatorColor=" + separatorColor
                + ", listItemBackgroundColor=" + listItemBackgroundColor
                + ", listItemTitleColor=" + listItemTitleColor
                + ", listItemSubtitleColor=" + listItemSubtitleColor
                + ", listSelector=" + listSelector
                + ", highlightBackgroundColor=" + highlightBackgroundColor
                + ", highlightTextColor=" + highlightTextColor
                + ", highlightBorderColor=" + highlightBorderColor
                + ", startSearchChars=" + startSearchChars
                + ", snippetLength=" + snippetLength
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        // An identity match returns at once, without reading any getters.
        if (o == this) {
            return true;
        }
        // Any ModularSearchThemeConfiguration qualifies, not only this class, and the other side
        // is read through its getters. Equality therefore depends only on the fourteen reported
        // values. A null argument fails the instanceof test and falls through to false.
        if (o instanceof ModularSearchThemeConfiguration) {
            ModularSearchThemeConfiguration that = (ModularSearchThemeConfiguration) o;
            return (this.backgroundColor == that.getBackgroundColor())
                    && (this.inputFieldTextColor == that.getInputFieldTextColor())
                    && (this.inputFieldHintColor == that.getInputFieldHintColor())
                    && (this.inputFieldBackgroundColor == that.getInputFieldBackgroundColor())
                    && (this.separatorColor == that.getSeparatorColor())
                    && (this.listItemBackgroundColor == that.getListItemBackgroundColor())
                    && (this.listItemTitleColor == that.getListItemTitleColor())
                    && (this.listItemSubtitleColor == that.getListItemSubtitleColor())
                    && (this.listSelector == that.getListSelector())
                    && (this.highlightBackgroundColor == that.getHighlightBackgroundColor())
                    && (this.highlightTextColor == that.getHighlightTextColor())
                    && (this.highlightBorderColor == that.getHighlightBorderColor())
                    && (this.startSearchChars == that.getStartSearchChars())
                    && (this.snippetLength == that.getSnippetLength());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash starts at 1, and for each field in declaration order it multiplies by 1000003
        // and then XORs in the field. Overflow wraps under Java int arithmetic. The result depends
        // on field order, so swapping two values changes it. With only the first step and a
        // backgroundColor of 5, the hash is 1000003 ^ 5 = 1000006.
        int h = 1;
        h *= 1000003;
        h ^= backgroundColor;
        h *= 1000003;
        h ^= inputFieldTextColor;
        h *= 1000003;
        h ^= inputFieldHintColor;
        h *= 1000003;
        h ^= inputFieldBackgroundColor;
        h *= 1000003;
        h ^= separatorColor;
        h *= 1000003;
        h ^= listItemBackgroundColor;
        h *= 1000003;
        h ^= listItemTitleColor;
        h *= 1000003;
        h ^= listItemSubtitleColor;
        h *= 1000003;
        h ^= listSelector;
        h *= 1000003;
        h ^= highlightBackgroundColor;
        h *= 1000003;
        h ^= highlightTextColor;
        h *= 1000003;
        h ^= highlightBorderColor;
        h *= 1000003;
        h ^= startSearchChars;
        h *= 1000003;
        h ^= snippetLength;
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each int and writes a type marker ahead of it. These fourteen writes
        // must match the fourteen reads in the Parcel constructor one for one and in the same
        // sequence.
        dest.writeValue(backgroundColor);
        dest.writeValue(inputFieldTextColor);
        dest.writeValue(inputFieldHintColor);
        dest.writeValue(inputFieldBackgroundColor);
        dest.writeValue(separatorColor);
        dest.writeValue(listItemBackgroundColor);
        dest.writeValue(listItemTitleColor);
        dest.writeValue(listItemSubtitleColor);
        dest.writeValue(listSelector);
        dest.writeValue(highlightBackgroundColor);
        dest.writeValue(highlightTextColor);
        dest.writeValue(highlightBorderColor);
        dest.writeValue(startSearchChars);
        dest.writeValue(snippetLength);
    }

    /**
     * Returning zero states that the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds CREATOR by name to rebuild instances from a Parcel. No Java code references it
     * directly, which is why the unused warning is suppressed.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_ModularSearchThemeConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_ModularSearchThemeConfiguration>() {
        @Override
        public AutoParcel_ModularSearchThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_ModularSearchThemeConfiguration(in);
        }

        @Override
        public AutoParcel_ModularSearchThemeConfiguration[] newArray(int size) {
            // This returns an array of nulls of the requested size, as the Creator contract
            // expects.
            return new AutoParcel_ModularSearchThemeConfiguration[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_ModularSearchThemeConfiguration(Parcel in) {
        // Each readValue returns the boxed Integer that writeToParcel wrote, which is then cast
        // and auto-unboxed into an int parameter. Arguments are evaluated left to right, so the
        // values come back in write order. If any slot holds null or a non-Integer, this line
        // throws a NullPointerException or a ClassCastException.
        this(
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader),
                (Integer) in.readValue(classLoader));
    }

    /**
     * The loader is read only when a parcel is unpacked, which happens after class initialization
     * has finished. Declaring it after CREATOR therefore does not leave it null when it is used.
     */
    private static final ClassLoader classLoader = AutoParcel_ModularSearchThemeConfiguration.class.getClassLoader();
}
