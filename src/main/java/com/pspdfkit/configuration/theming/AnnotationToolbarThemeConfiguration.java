package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

/**
 * This class contains theme specific icons for the annotation creation toolbar.
 */
public abstract class AnnotationToolbarThemeConfiguration implements Parcelable {

    /**
     * @return The color to use for the annotation toolbar icons when their state is not active.
     */
    @ColorInt
    public abstract int getIconsColor();

    /**
     * @return The color to use for the annotation toolbar icons when their state is active.
     */
    @ColorInt
    public abstract int getActivatedIconsColor();

    /**
     * @return The resource id for the annotation editing toolbar highlight icon.
     */
    @DrawableRes
    public abstract int getHighlightIcon();

    /**
     * @return The resource id for the annotation editing toolbar squiggly icon.
     */
    @DrawableRes
    public abstract int getSquigglyIcon();

    /**
     * @return The resource id for the annotation editing toolbar strikeout icon.
     */
    @DrawableRes
    public abstract int getStrikeOutIcon();

    /**
     * @return The resource id for the annotation editing toolbar underline icon.
     */
    @DrawableRes
    public abstract int getUnderlineIcon();

    /**
     * @return The resource id for the annotation editing toolbar note icon.
     */
    @DrawableRes
    public abstract int getNoteIcon();

    /**
     * @return The resource id for the annotation editing toolbar ink icon.
     */
    @DrawableRes
    public abstract int getInkIcon();

    /**
     * @return The resource id for the annotation editing toolbar free-text icon.
     */
    @DrawableRes
    public abstract int getFreeTextIcon();

    /**
     * @return The resource id for the annotation editing toolbar trash icon.
     */
    @DrawableRes
    public abstract int getTrashIcon();

    /**
     * @return The resource id for the annotation sharing icon.
     */
    @DrawableRes
    public abstract int getShareIcon();

    /**
     * Builder whose starting values come from the theme style. Each setter then replaces one value
     * and returns the same builder for chaining.
     */
    public static class Builder {

        /**
         * Attributes are looked up in the style referenced by the
         * pspdf__annotationToolbarIconsStyle theme attribute.
         */
        private static final int[] styleableAttributes = R.styleable.pspdf__AnnotationToolbarIcons;
        private static final int defaultStyleAttr = R.attr.pspdf__annotationToolbarIconsStyle;

        @ColorInt private int iconsColor;
        @ColorInt private int iconsColorActivated;
        @DrawableRes private int highlightIcon;
        @DrawableRes private int squigglyIcon;
        @DrawableRes private int strikeoutIcon;
        @DrawableRes private int underlineIcon;
        @DrawableRes private int noteIcon;
        @DrawableRes private int inkIcon;
        @DrawableRes private int freeTextIcon;
        @DrawableRes private int trashIcon;
        @DrawableRes private int shareIcon;

        public Builder(@NonNull Context context) {
            // The attribute set is null, so only the theme and that default style can supply
            // values.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, styleableAttributes, defaultStyleAttr, 0);
            final Resources resources = context.getResources();

            // Both colors fall back to the library's white. Without a themed value, active and
            // inactive icons are drawn in the same color.
            iconsColor = typedArray.getColor(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__iconsColor, resources.getColor(R.color.pspdf__color_white));
            iconsColorActivated =
                    typedArray.getColor(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__iconsColorActivated, resources.getColor(R.color.pspdf__color_white));

            // Each icon falls back to the library's drawable when the style leaves that attribute
            // unset.
            highlightIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__highlightIcon, R.drawable.pspdf__ic_highlight);
            squigglyIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__squigglyIcon, R.drawable.pspdf__ic_squiggly);
            strikeoutIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__strikeoutIcon, R.drawable.pspdf__ic_strikeout);
            underlineIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__underlineIcon, R.drawable.pspdf__ic_underline);
            noteIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__noteIcon, R.drawable.pspdf__ic_note);
            inkIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__inkIcon, R.drawable.pspdf__ic_stylus);
            freeTextIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__freeTextIcon, R.drawable.pspdf__ic_freetext);
            trashIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__trashIcon, R.drawable.pspdf__ic_delete);
            shareIcon = typedArray.getResourceId(R.styleable.pspdf__AnnotationToolbarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
            // This must stay after the last read, because the TypedArray may not be used once it
            // is recycled.
            typedArray.recycle();
        }

        /**
         * Setters store the value unchecked. Any int, including 0, replaces the themed value.
         */
        public Builder iconsColor(@ColorInt int iconsColor) {
            this.iconsColor = iconsColor;
            return this;
        }

        public Builder iconsColorActivated(@ColorInt int iconsColorActivated) {
            this.iconsColorActivated = iconsColorActivated;
            return this;
        }

        public Builder highlightIcon(@DrawableRes int highlightIcon) {
            this.highlightIcon = highlightIcon;
            return this;
        }

        public Builder squigglyIcon(@DrawableRes int squigglyIcon) {
            this.squigglyIcon = squigglyIcon;
            return this;
        }

        public Builder strikeoutIcon(@DrawableRes int strikeoutIcon) {
            this.strikeoutIcon = strikeoutIcon;
            return this;
        }

        public Builder underlineIcon(@DrawableRes int underlineIcon) {
            this.underlineIcon = underlineIcon;
            return this;
        }

        public Builder noteIcon(@DrawableRes int noteIcon) {
            this.noteIcon = noteIcon;
            return this;
        }

        public Builder inkIcon(@DrawableRes int inkIcon) {
            this.inkIcon = inkIcon;
            return this;
        }

        public Builder freeTextIcon(@DrawableRes int freeTextIcon) {
            this.freeTextIcon = freeTextIcon;
            return this;
        }

        public Builder trashIcon(@DrawableRes int trashIcon) {
            this.trashIcon = trashIcon;
            return this;
        }

        public Builder shareIcon(@DrawableRes int shareIcon) {
            this.shareIcon = shareIcon;
            return this;
        }

        @NonNull
        public AnnotationToolbarThemeConfiguration build() {
            // Values are passed by position, so the argument order must match the configuration
            // constructor's parameters exactly. All eleven are ints, so a swapped pair still
            // compiles.
            return new AutoParcel_AnnotationToolbarThemeConfiguration(iconsColor, iconsColorActivated, highlightIcon, squigglyIcon, strikeoutIcon,
                    underlineIcon, noteIcon, inkIcon, freeTextIcon, trashIcon, shareIcon);
        }
    }
}
