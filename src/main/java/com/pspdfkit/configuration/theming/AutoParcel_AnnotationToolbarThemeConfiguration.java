/*
 * Holds eleven int settings for the annotation toolbar as an immutable value that Android can
 * write to and restore from a Parcel: two packed colors and nine drawable resource ids. The
 * package-private constructor takes all eleven values. CREATOR rebuilds an instance by reading
 * them back in the order writeToParcel wrote them. toString, equals and hashCode each walk the
 * same eleven fields in declaration order.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final and package-private, so other packages reach it only through
 * AnnotationToolbarThemeConfiguration.
 */
final class AutoParcel_AnnotationToolbarThemeConfiguration extends AnnotationToolbarThemeConfiguration {

    /**
     * Final fields make the object immutable. A new field has to be added at the same position in
     * the constructor, both parcel methods, toString, equals and hashCode.
     */
    private final int iconsColor;
    private final int activatedIconsColor;
    private final int highlightIcon;
    private final int squigglyIcon;
    private final int strikeOutIcon;
    private final int underlineIcon;
    private final int noteIcon;
    private final int inkIcon;
    private final int freeTextIcon;
    private final int trashIcon;
    private final int shareIcon;

    /**
     * Assigns the values unchanged; nothing rejects a zero or out-of-range id or color.
     */
    AutoParcel_AnnotationToolbarThemeConfiguration(
            @ColorInt int iconsColor,
            @ColorInt int activatedIconsColor,
            @DrawableRes int highlightIcon,
            @DrawableRes int squigglyIcon,
            @DrawableRes int strikeOutIcon,
            @DrawableRes int underlineIcon,
            @DrawableRes int noteIcon,
            @DrawableRes int inkIcon,
            @DrawableRes int freeTextIcon,
            @DrawableRes int trashIcon,
            @DrawableRes int shareIcon) {
        this.iconsColor = iconsColor;
        this.activatedIconsColor = activatedIconsColor;
        this.highlightIcon = highlightIcon;
        this.squigglyIcon = squigglyIcon;
        this.strikeOutIcon = strikeOutIcon;
        this.underlineIcon = underlineIcon;
        this.noteIcon = noteIcon;
        this.inkIcon = inkIcon;
        this.freeTextIcon = freeTextIcon;
        this.trashIcon = trashIcon;
        this.shareIcon = shareIcon;
    }

    /**
     * Getters hand back the stored ints; the annotations mark the first two as ARGB color ints and
     * the other nine as drawable resource ids for lint.
     */
    @ColorInt
    @Override
    public int getIconsColor() {
        return iconsColor;
    }

    @ColorInt
    @Override
    public int getActivatedIconsColor() {
        return activatedIconsColor;
    }

    @DrawableRes
    @Override
    public int getHighlightIcon() {
        return highlightIcon;
    }

    @DrawableRes
    @Override
    public int getSquigglyIcon() {
        return squigglyIcon;
    }

    @DrawableRes
    @Override
    public int getStrikeOutIcon() {
        return strikeOutIcon;
    }

    @DrawableRes
    @Override
    public int getUnderlineIcon() {
        return underlineIcon;
    }

    @DrawableRes
    @Override
    public int getNoteIcon() {
        return noteIcon;
    }

    @DrawableRes
    @Override
    public int getInkIcon() {
        return inkIcon;
    }

    @DrawableRes
    @Override
    public int getFreeTextIcon() {
        return freeTextIcon;
    }

    @DrawableRes
    @Override
    public int getTrashIcon() {
        return trashIcon;
    }

    @DrawableRes
    @Override
    public int getShareIcon() {
        return shareIcon;
    }

    @Override
    public String toString() {
        // Color fields print as signed decimals, so an opaque black 0xFF000000 prints as
        // iconsColor=-16777216.
        return "AnnotationToolbarThemeConfiguration{"
                + "iconsColor=" + iconsColor
                + ", activatedIconsColor=" + activatedIconsColor
                + ", highlightIcon=" + highlightIcon
                + ", squigglyIcon=" + squigglyIcon
                + ", strikeOutIcon=" + strikeOutIcon
                + ", underlineIcon=" + underlineIcon
                + ", noteIcon=" + noteIcon
                + ", inkIcon=" + inkIcon
                + ", freeTextIcon=" + freeTextIcon
                + ", trashIcon=" + trashIcon
                + ", shareIcon=" + shareIcon
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        // Compares field by field against the other object's getters, so any
        // AnnotationToolbarThemeConfiguration with the same eleven ints is equal; a null or
        // unrelated object returns false.
        if (object instanceof AnnotationToolbarThemeConfiguration) {
            AnnotationToolbarThemeConfiguration that = (AnnotationToolbarThemeConfiguration) object;
            return (this.iconsColor == that.getIconsColor())
                    && (this.activatedIconsColor == that.getActivatedIconsColor())
                    && (this.highlightIcon == that.getHighlightIcon())
                    && (this.squigglyIcon == that.getSquigglyIcon())
                    && (this.strikeOutIcon == that.getStrikeOutIcon())
                    && (this.underlineIcon == that.getUnderlineIcon())
                    && (this.noteIcon == that.getNoteIcon())
                    && (this.inkIcon == that.getInkIcon())
                    && (this.freeTextIcon == that.getFreeTextIcon())
                    && (this.trashIcon == that.getTrashIcon())
                    && (this.shareIcon == that.getShareIcon());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same multiply-by-1000003-then-XOR step per field as the other theme classes,
        // with overflow wrapping; equal field values always give the same hash.
        int h = 1;
        h *= 1000003;
        h ^= this.iconsColor;
        h *= 1000003;
        h ^= this.activatedIconsColor;
        h *= 1000003;
        h ^= this.highlightIcon;
        h *= 1000003;
        h ^= this.squigglyIcon;
        h *= 1000003;
        h ^= this.strikeOutIcon;
        h *= 1000003;
        h ^= this.underlineIcon;
        h *= 1000003;
        h ^= this.noteIcon;
        h *= 1000003;
        h ^= this.inkIcon;
        h *= 1000003;
        h ^= this.freeTextIcon;
        h *= 1000003;
        h ^= this.trashIcon;
        h *= 1000003;
        h ^= this.shareIcon;
        return h;
    }

    /**
     * Used only by the Parcel constructor below, as the loader argument to readValue.
     */
    private static final ClassLoader classLoader = AutoParcel_AnnotationToolbarThemeConfiguration.class.getClassLoader();

    /**
     * Android Parcelable {@link Creator} for AutoParcel_AnnotationToolbarThemeConfiguration.
     */
    public static final Creator<AutoParcel_AnnotationToolbarThemeConfiguration> CREATOR
            = new Creator<AutoParcel_AnnotationToolbarThemeConfiguration>() {

        @Override
        public AutoParcel_AnnotationToolbarThemeConfiguration createFromParcel(Parcel in) {
            // Builds the instance from the Parcel's current position, consuming exactly eleven
            // values.
            return new AutoParcel_AnnotationToolbarThemeConfiguration(in);
        }

        @Override
        public AutoParcel_AnnotationToolbarThemeConfiguration[] newArray(int size) {
            // Supplies a null-filled typed array for Parcel's array reads.
            return new AutoParcel_AnnotationToolbarThemeConfiguration[size];
        }
    };

	@Override
    public int describeContents() {
        // Zero means the parcel content carries no file descriptors.
        return 0;
    }

    private AutoParcel_AnnotationToolbarThemeConfiguration(Parcel in) {
        // Each argument reads the next value, casts it to Integer and unboxes it. Java evaluates
        // arguments left to right, so the first read lands in iconsColor and the eleventh in
        // shareIcon. A missing or non-Integer value makes the cast or unboxing throw.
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
                ((Integer) in.readValue(classLoader)).intValue(),
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order as the reads above; writeValue tags each boxed int so that
        // readValue can return it as an Integer.
        dest.writeValue(iconsColor);
        dest.writeValue(activatedIconsColor);
        dest.writeValue(highlightIcon);
        dest.writeValue(squigglyIcon);
        dest.writeValue(strikeOutIcon);
        dest.writeValue(underlineIcon);
        dest.writeValue(noteIcon);
        dest.writeValue(inkIcon);
        dest.writeValue(freeTextIcon);
        dest.writeValue(trashIcon);
        dest.writeValue(shareIcon);
    }

}
