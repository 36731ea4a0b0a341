package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import auto.parcel.AutoParcel;

import com.pspdfkit.R;

/**
 * Configuration for inline search themes.
 */
@AutoParcel
public abstract class InlineSearchThemeConfiguration implements Parcelable {

    /**
     * @return The color used as the text input field's text.
     * @see Builder#setTextColor(int)
     */
    @ColorInt
    public abstract int getTextColor();

    /**
     * @return The color used as the text input field hint text.
     * @see Builder#setHintTextColor(int)
     */
    @ColorInt
    public abstract int getHintTextColor();

    /**
     * @return The color used as the navigation text.
     * @see Builder#setNavigationTextColor(int)
     */
    @ColorInt
    public abstract int getNavigationTextColor();

    /**
     * @return The color used as the previous arrow icon tint.
     * @see Builder#setPrevIconColorTint(int)
     */
    @ColorInt
    public abstract int getPrevIconColorTint();

    /**
     * @return The color used as the next arrow icon tint.
     * @see Builder#setNextIconTint(int)
     */
    @ColorInt
    public abstract int getNextIconColorTint();

    /**
     * @return The color used as the back arrow icon tint.
     * @see Builder#setBackIconTint(int)
     */
    @ColorInt
    public abstract int getBackIconColorTint();


    /**
     * @return The resource id for the prev icon.
     * @see Builder#setPrevIcon(int)
     */
    @DrawableRes
    public abstract int getPrevIcon();


    /**
     * @return The resource id for the next icon.
     * @see Builder#setNextIcon(int)
     */
    @DrawableRes
    public abstract int getNextIcon();


    /**
     * @return The number of chars the user has to type before a search is started.
     */
    public abstract int getStartSearchChars();

    /**
     * Builder for the {@link InlineSearchThemeConfiguration}.
     */
    public static class Builder {

        /**
         * The R.styleable.pspdf__SearchViewInline_* indices read below are positions in this
         * array.
         */
        private static final int[] inlineSearchStyleable = R.styleable.pspdf__SearchViewInline;
        /**
         * Names the style to read from the theme. When the theme does not set it, every value
         * falls back to the default given in the constructor.
         */
        private static final int inlineSearchStyleAttr = R.attr.pspdf__inlineSearchStyle;
        private @ColorInt int textColor;
        private @ColorInt int hintTextColor;
        private @ColorInt int navigationTextColor;
        private @ColorInt int prevIconColorTint;
        private @ColorInt int nextIconColorTint;
        private @ColorInt int backIconColorTint;
        private @DrawableRes int prevIcon;
        private @DrawableRes int nextIcon;
        private int startSearchChars;

        /**
         * Initializes the builder with default values.
         *
         * @param context The context used for obtaining the attributes.
         */
        public Builder(@NonNull Context context) {
            // Obtain default attributes.
            final TypedArray a = context.getTheme().obtainStyledAttributes(null, inlineSearchStyleable, inlineSearchStyleAttr, 0);

            Resources resources = context.getResources();
            // All six colors default to white, matching the white chevron drawables chosen below.
            // Each fallback color is resolved even when the theme sets the attribute.
            textColor = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__textColor, resources.getColor(R.color.pspdf__color_white));
            hintTextColor = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__hintTextColor, resources.getColor(R.color.pspdf__color_white));
            navigationTextColor = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__navigationTextColor, resources.getColor(R.color.pspdf__color_white));
            prevIconColorTint = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__prevIconColorTint, resources.getColor(R.color.pspdf__color_white));
            nextIconColorTint = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__nextIconColorTint, resources.getColor(R.color.pspdf__color_white));
            backIconColorTint = a.getColor(R.styleable.pspdf__SearchViewInline_pspdf__backIconColorTint, resources.getColor(R.color.pspdf__color_white));
            // Only the resource id is stored and no drawable is loaded here, so an id with no
            // matching drawable goes unnoticed until something loads it.
            prevIcon = a.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__prevIconDrawable, R.drawable.pspdf__ic_chevron_left_white);
            nextIcon = a.getResourceId(R.styleable.pspdf__SearchViewInline_pspdf__nextIconDrawable, R.drawable.pspdf__ic_chevron_right_white);
            // By default a search starts after two typed characters. The value is not
            // range-checked here or in setStartSearchChars, so 0 or a negative count is kept as
            // given.
            startSearchChars = a.getInt(R.styleable.pspdf__SearchViewInline_pspdf__startSearchChars, 2);
            // Must follow the last read, because a recycled TypedArray goes back to a pool and
            // throws if read again.
            a.recycle();
        }

        /**
         * Sets the color to use as the text input field text.
         */
        public @NonNull Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        /**
         * Sets the color to use as the text input field hint text.
         */
        public @NonNull Builder setHintTextColor(@ColorInt int hintTextColor) {
            this.hintTextColor = hintTextColor;
            return this;
        }

        /**
         * Sets the color to use as the navigation text.
         */
        public @NonNull Builder setNavigationTextColor(@ColorInt int navigationTextColor) {
            this.navigationTextColor = navigationTextColor;
            return this;
        }

        /**
         * Sets the color to use tint the prev icon.
         */
        public @NonNull Builder setPrevIconColorTint(@ColorInt int prevIconColor) {
            this.prevIconColorTint = prevIconColor;
            return this;
        }

        /**
         * Sets the color to use tint the next icon.
         */
        public @NonNull Builder setNextIconTint(@ColorInt int nextIconColorTint) {
            // Named setNextIconTint while the getter is getNextIconColorTint; both refer to
            // nextIconColorTint.
            this.nextIconColorTint = nextIconColorTint;
            return this;
        }

        /**
         * Sets the color to use tint the back icon.
         */
        public @NonNull Builder setBackIconTint(@ColorInt int backIconColorTint) {
            this.backIconColorTint = backIconColorTint;
            return this;
        }

        /**
         * Sets the resource id for the prev icon.
         */
        public @NonNull Builder setPrevIcon(@DrawableRes int prevIcon) {
            this.prevIcon = prevIcon;
            return this;
        }

        /**
         * Sets the resource id for the next icon.
         */
        public @NonNull Builder setNextIcon(@DrawableRes int nextIcon) {
            this.nextIcon = nextIcon;
            return this;
        }

        /**
         * Sets the number of chars the user has to type before a search is started.
         */
        public @NonNull Builder setStartSearchChars(int startSearchChars) {
            this.startSearchChars = startSearchChars;
            return this;
        }

        public @NonNull InlineSearchThemeConfiguration build() {
            // Positional arguments follow the order of the abstract getters. Two swapped ints
            // compile but exchange values.
            return new AutoParcel_InlineSearchThemeConfiguration(textColor, hintTextColor, navigationTextColor, prevIconColorTint,
                    nextIconColorTint, backIconColorTint, prevIcon, nextIcon, startSearchChars);
        }
    }
}
