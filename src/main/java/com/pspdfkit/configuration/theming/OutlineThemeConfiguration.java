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
 * Configuration for outline themes.
 */
@AutoParcel
public abstract class OutlineThemeConfiguration implements Parcelable {

    /**
     * @return The background color for this outline view.
     * @see Builder#setBackgroundColor(int)
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * @return The default list item selector of this outline view.
     * @see Builder#setListSelector(int)
     */
    @DrawableRes
    public abstract int getListSelector();

    /**
     * @return The default text color used for the items in this outline view.
     * @see Builder#setDefaultTextColor(int)
     */
    @ColorInt
    public abstract int getDefaultTextColor();

    /**
     * Builder for the {@link OutlineThemeConfiguration}.
     */
    public static class Builder {

        private static final int[] outlineStyleable = R.styleable.pspdf__OutlineView;
        /**
         * Names the style to read. When the theme does not set it, the fallbacks below apply.
         */
        private static final int outlineStyleAttr = R.attr.pspdf__outlineViewStyle;
        private @ColorInt int backgroundColor;
        private @DrawableRes int listSelector;
        private @ColorInt int defaultTextColor;

        /**
         * Initializes the builder with default values.
         *
         * @param context The context used for obtaining the attributes.
         */
        public Builder(@NonNull Context context) {
            // Obtain default attributes.
            final TypedArray a = context.getTheme().obtainStyledAttributes(null, outlineStyleable, outlineStyleAttr, 0);

            Resources resources = context.getResources();
            // The fallback color is resolved even when the theme supplies the attribute.
            backgroundColor = a.getColor(R.styleable.pspdf__OutlineView_pspdf__backgroundColor, resources.getColor(R.color.pspdf__color_white));
            // 0 is not a valid resource id and stands for no selector, so callers of
            // getListSelector must check for it.
            listSelector = a.getResourceId(R.styleable.pspdf__OutlineView_pspdf__listItemSelector, 0);
            defaultTextColor = a.getColor(R.styleable.pspdf__OutlineView_pspdf__defaultTextColor, resources.getColor(R.color.pspdf__color_black));
            // Recycle after the last read, because reading a recycled TypedArray throws.
            a.recycle();
        }

        /**
         * Sets the background color for this outline view.
         */
        public @NonNull Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the default drawable to use showing the list item selection.
         */
        public @NonNull Builder setListSelector(@DrawableRes int listSelector) {
            this.listSelector = listSelector;
            return this;
        }

        /**
         * Sets the text color for the list items in this outline view.
         */
        public @NonNull Builder setDefaultTextColor(@ColorInt int defaultTextColor) {
            this.defaultTextColor = defaultTextColor;
            return this;
        }

        public @NonNull OutlineThemeConfiguration build() {
            // Argument order must match the abstract getters: background color, selector id, then
            // text color.
            return new AutoParcel_OutlineThemeConfiguration(backgroundColor, listSelector, defaultTextColor);
        }
    }
}
