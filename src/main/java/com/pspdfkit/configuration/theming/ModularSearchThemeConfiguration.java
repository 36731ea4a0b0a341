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
 * Configuration for modular search themes.
 */
@AutoParcel
public abstract class ModularSearchThemeConfiguration implements Parcelable {

    /**
     * @return The background color for this search view.
     * @see Builder#setBackgroundColor(int)
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * @return The color used as the search text input field text.
     * @see Builder#setInputFieldTextColor(int)
     */
    @ColorInt
    public abstract int getInputFieldTextColor();

    /**
     * @return The color used as the search text input field hint text.
     * @see Builder#setInputFieldHintColor(int)
     */
    @ColorInt
    public abstract int getInputFieldHintColor();

    /**
     * @return The background color behind the searched text in the search query text field.
     * @see Builder#setInputFieldBackgroundColor(int)
     */
    @ColorInt
    public abstract int getInputFieldBackgroundColor();

    /**
     * @return The color that will be used as the color separation different elements in this view.
     * @see Builder#setSeparatorColor(int)
     */
    @ColorInt
    public abstract int getSeparatorColor();

    /**
     * @return The background color for the list items in this view.
     * @see Builder#setListItemBackgroundColor(int)
     */
    @ColorInt
    public abstract int getListItemBackgroundColor();

    /**
     * @return The text color for the title of the search list items.
     * @see Builder#setListItemTitleColor(int)
     */
    @ColorInt
    public abstract int getListItemTitleColor();

    /**
     * @return The text color for the subtitle of the search list items.
     * @see Builder#setListItemSubtitleColor(int)
     */
    @ColorInt
    public abstract int getListItemSubtitleColor();

    /**
     * @return The drawable to use as the selector for the list items.
     * @see Builder#setListSelector(int)
     */
    @DrawableRes
    public abstract int getListSelector();

    /**
     * @return The background color for a search result used in the list items.
     * @see Builder#setHighlightBackgroundColor(int)
     */
    @ColorInt
    public abstract int getHighlightBackgroundColor();

    /**
     * @return The text color for a search result used in the list items.
     * @see Builder#setHighlightTextColor(int)
     */
    @ColorInt
    public abstract int getHighlightTextColor();

    /**
     * @return The border color for a search result used in the list items.
     * @see Builder#setHighlightBorderColor(int)
     */
    @ColorInt
    public abstract int getHighlightBorderColor();

    /**
     * @return The number of chars the user has to type before a search is started.
     */
    public abstract int getStartSearchChars();

    /**
     * @return The number of chars of the text around the search result in the list items.
     */
    public abstract int getSnippetLength();

    /**
     * Builder for the {@link ModularSearchThemeConfiguration}.
     */
    public static class Builder {

        /**
         * The R.styleable.pspdf__SearchViewModular_* indices read below are positions in this
         * array.
         */
        private static final int[] modularSearchStyleable = R.styleable.pspdf__SearchViewModular;
        /**
         * Names the style to read from the theme. If the theme does not set it, the fallbacks in
         * the constructor apply.
         */
        private static final int modularSearchStyleAttr = R.attr.pspdf__modularSearchStyle;
        private @ColorInt int backgroundColor;
        private @ColorInt int inputFieldTextColor;
        private @ColorInt int inputFieldHintColor;
        private @ColorInt int inputFieldBackgroundColor;
        private @ColorInt int separatorColor;
        /**
         * Declared among the colors but passed to the constructor after listItemSubtitleColor,
         * because the argument order follows the getters, not the fields.
         */
        private @DrawableRes int listSelector;
        private @ColorInt int listItemBackgroundColor;
        private @ColorInt int listItemTitleColor;
        private @ColorInt int listItemSubtitleColor;
        private @ColorInt int highlightBackgroundColor;
        private @ColorInt int highlightTextColor;
        private @ColorInt int highlightBorderColor;
        private int startSearchChars;
        private int snippetLength;

        /**
         * Initializes the builder with default values.
         *
         * @param context The context used for obtaining the attributes.
         */
        public Builder(@NonNull Context context) {
            // With no attribute set and defStyleRes 0, values come only from the style referenced
            // by pspdf__modularSearchStyle in the current theme, otherwise from the fallbacks
            // below.
            final TypedArray a = context.getTheme().obtainStyledAttributes(null, modularSearchStyleable, modularSearchStyleAttr, 0);

            // Each fallback argument is evaluated before its read, so every default color resource
            // must exist even when the theme overrides it.
            Resources resources = context.getResources();
            backgroundColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__backgroundColor, resources.getColor(R.color.pspdf__color_white));
            inputFieldTextColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldTextColor, resources.getColor(R.color.pspdf__color_gray_dark));
            inputFieldHintColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldHintColor, resources.getColor(R.color.pspdf__color_gray));
            // Defaults to transparent, so backgroundColor shows behind the query text unless the
            // theme sets this.
            inputFieldBackgroundColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__inputFieldBackgroundColor, resources.getColor(android.R.color.transparent));
            separatorColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__separatorColor, resources.getColor(R.color.pspdf__color_gray_light));
            // 0 is never a valid resource id and here means no selector is configured. Readers of
            // getListSelector must treat 0 as none.
            listSelector = a.getResourceId(R.styleable.pspdf__SearchViewModular_pspdf__listItemSelector, 0);
            // Also transparent by default, so the view background shows through list items.
            listItemBackgroundColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemBackgroundColor, resources.getColor(android.R.color.transparent));
            listItemTitleColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemTitleColor, resources.getColor(R.color.pspdf__color_gray));
            listItemSubtitleColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__listItemSubtitleColor, resources.getColor(R.color.pspdf__color_gray_dark));
            highlightBackgroundColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBackgroundColor, resources.getColor(R.color.pspdf__color_highlight));
            highlightTextColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightTextColor, resources.getColor(R.color.pspdf__color_black));
            highlightBorderColor = a.getColor(R.styleable.pspdf__SearchViewModular_pspdf__highlightBorderColor, resources.getColor(R.color.pspdf__color_black));
            // Same two-character default as the inline search. It is not range-checked.
            startSearchChars = a.getInt(R.styleable.pspdf__SearchViewModular_pspdf__startSearchChars, 2);
            // By default a snippet holds 80 characters of surrounding text.
            snippetLength = a.getInt(R.styleable.pspdf__SearchViewModular_pspdf__snippetLength, 80);
            // Must follow the last read, because a recycled TypedArray returns to a pool and
            // throws if read again.
            a.recycle();
        }

        /**
         * Sets the background color for this view.
         */
        public @NonNull Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the text color for the search field text.
         */
        public @NonNull Builder setInputFieldTextColor(@ColorInt int inputFieldTextColor) {
            this.inputFieldTextColor = inputFieldTextColor;
            return this;
        }

        /**
         * Sets the text color for the search field hint text.
         */
        public @NonNull Builder setInputFieldHintColor(@ColorInt int inputFieldHintColor) {
            this.inputFieldHintColor = inputFieldHintColor;
            return this;
        }

        /**
         * Sets the background color behind the search field text.
         */
        public @NonNull Builder setInputFieldBackgroundColor(@ColorInt int inputFieldBackgroundColor) {
            this.inputFieldBackgroundColor = inputFieldBackgroundColor;
            return this;
        }

        /**
         * Sets the color used as the separator color between elements in this search view.
         */
        public @NonNull Builder setSeparatorColor(@ColorInt int separatorColor) {
            this.separatorColor = separatorColor;
            return this;
        }

        /**
         * Sets the background color of a search result list item.
         */
        public @NonNull Builder setListItemBackgroundColor(@ColorInt int listItemBackgroundColor) {
            this.listItemBackgroundColor = listItemBackgroundColor;
            return this;
        }

        /**
         * Sets the title text color of a search result list item.
         */
        public @NonNull Builder setListItemTitleColor(@ColorInt int listItemTitleColor) {
            this.listItemTitleColor = listItemTitleColor;
            return this;
        }

        /**
         * Sets the subtitle text color of a search result list item.
         */
        public @NonNull Builder setListItemSubtitleColor(@ColorInt int listItemSubtitleColor) {
            this.listItemSubtitleColor = listItemSubtitleColor;
            return this;
        }

        /**
         * Sets the drawable to use as the selector for the list items.
         */
        public @NonNull Builder setListSelector(@DrawableRes int listSelector) {
            // Passing 0 restores the "no selector" state used as the default.
            this.listSelector = listSelector;
            return this;
        }

        /**
         * Sets the background color of a search result highlighted in the list items.
         */
        public @NonNull Builder setHighlightBackgroundColor(@ColorInt int highlightBackgroundColor) {
            this.highlightBackgroundColor = highlightBackgroundColor;
            return this;
        }

        /**
         * Sets the text color of a search result highlighted in the list items.
         */
        public @NonNull Builder setHighlightTextColor(@ColorInt int highlightTextColor) {
            this.highlightTextColor = highlightTextColor;
            return this;
        }

        /**
         * Sets the color of the border of a search result highlighted in the list items.
         */
        public @NonNull Builder setHighlightBorderColor(@ColorInt int highlightBorderColor) {
            this.highlightBorderColor = highlightBorderColor;
            return this;
        }

        /**
         * Sets the number of chars the user has to type before a search is started.
         */
        public @NonNull Builder setStartSearchChars(int startSearchChars) {
            this.startSearchChars = startSearchChars;
            return this;
        }

        /**
         * Sets the number of chars of the text around the search result in the list items.
         */
        public @NonNull Builder setSnippetLength(int snippetLength) {
            // Not validated; a zero or negative length is stored as given.
            this.snippetLength = snippetLength;
            return this;
        }

        /**
         * Only primitives are copied in, so further setter calls leave configurations that were
         * already built untouched.
         */
        public @NonNull ModularSearchThemeConfiguration build() {
            // Arguments are positional and follow the order of the abstract getters. Two swapped
            // ints still compile but exchange values.
            return new AutoParcel_ModularSearchThemeConfiguration(backgroundColor, inputFieldTextColor, inputFieldHintColor, inputFieldBackgroundColor,
                    separatorColor, listItemBackgroundColor, listItemTitleColor, listItemSubtitleColor, listSelector, highlightBackgroundColor,
                    highlightTextColor, highlightBorderColor, startSearchChars, snippetLength);
        }
    }
}
