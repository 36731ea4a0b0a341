package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import auto.parcel.AutoParcel;

import com.pspdfkit.R;

/**
 * Configuration for document themes.
 */
@AutoParcel
public abstract class DocumentThemeConfiguration implements Parcelable {

    /**
     * Background color for the document.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * Background color for a search result highlight.
     */
    @ColorInt
    public abstract int getSearchResultBackgroundColor();

    /**
     * Color for the border of a highlight result for a search.
     */
    @ColorInt
    public abstract int getSearchResultBorderColor();

    /**
     * Width of the border of a highlight result for a search.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultBorderWidth();

    /**
     * Padding for a search result highlight.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultPadding();

    /**
     * Additional padding if the search result highlight has an annotation.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultAnnotationPadding();

    /**
     * Additional padding for search result highlight when pulsating.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultAnimationPadding();

    /**
     * The ratio of the corner radius compared to the height of the search result highlight.
     */
    @FloatRange(from = 0.0f)
    public abstract float getSearchResultCornerRadiusToHeightRatio();

    /**
     * The minimum corner radius of the search result background.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultMinCornerRadius();

    /**
     * The maximum corner radius of the search result background.
     */
    @IntRange(from = 0)
    public abstract int getSearchResultMaxCornerRadius();

    /**
     * Builder for the {@link DocumentThemeConfiguration}.
     */
    public static class Builder {

        /**
         * The R.styleable.pspdf__Document_* index constants read below are positions in this
         * array, so the array and the indices must come from the same generated R class.
         */
        private static final int[] documentStyleable = R.styleable.pspdf__Document;
        /**
         * Theme attribute that names the style to read. With no attribute set passed in and
         * defStyleRes 0, a theme that does not set it leaves every read below on its explicit
         * fallback.
         */
        private static final int documentStyleAttr = R.attr.pspdf__documentStyle;
        private @ColorInt int backgroundColor;
        private @ColorInt int searchResultBackgroundColor;
        private @ColorInt int searchResultBorderColor;
        private @IntRange(from = 0) int searchResultBorderWidth;
        private @IntRange(from = 0) int searchResultPadding;
        private @IntRange(from = 0) int searchResultAnnotationPadding;
        private @IntRange(from = 0) int searchResultAnimationPadding;
        private @FloatRange(from = 0.0f) float searchResultCornerRadiusToHeightRatio;
        private @IntRange(from = 0) int searchResultMinCornerRadius;
        private @IntRange(from = 0) int searchResultMaxCornerRadius;

        /**
         * Initializes the builder with default values.
         *
         * @param context The context used for obtaining the attributes.
         */
        public Builder(@NonNull Context context) {
            // Obtain default attributes.
            final TypedArray a = context.getTheme().obtainStyledAttributes(null, documentStyleable, documentStyleAttr, 0);
            // Fallbacks are evaluated as arguments before each read, so every default resource is
            // looked up even when the theme supplies the attribute. A missing resource throws
            // Resources.NotFoundException either way.
            Resources resources = context.getResources();
            backgroundColor = a.getColor(R.styleable.pspdf__Document_pspdf__backgroundColor, resources.getColor(R.color.pspdf__color_gray_light));
            searchResultBackgroundColor = a.getColor(R.styleable.pspdf__Document_pspdf__searchResultBackgroundColor, resources.getColor(R.color.pspdf__color_highlight));
            searchResultBorderColor = a.getColor(R.styleable.pspdf__Document_pspdf__searchResultBorderColor, resources.getColor(R.color.pspdf__color_black));
            // Uses getDimensionPixelSize, unlike the paddings below. It rounds instead of
            // truncating and turns any non-zero dimension into at least 1 px, so a thin border
            // never vanishes. For example, 0.4 px gives 1 px here but 0 px with
            // getDimensionPixelOffset.
            searchResultBorderWidth = a.getDimensionPixelSize(R.styleable.pspdf__Document_pspdf__searchResultBorderWidth, resources.getDimensionPixelSize(R.dimen.pspdf__search_result_border_width));
            // Offsets truncate toward zero, so 2.7 px becomes 2 px and anything below 1 px becomes
            // 0.
            searchResultPadding = a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultPadding, resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_padding));
            searchResultAnnotationPadding = a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultAnnotationPadding, resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_annotation_padding));
            searchResultAnimationPadding = a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultAnimationPadding, resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_animation_padding));
            // The only fallback given as a literal instead of a resource. Radius is this ratio
            // times the highlight height, so a 40 px tall highlight gets 0.1 × 40 = 4 px.
            searchResultCornerRadiusToHeightRatio = a.getFloat(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusToHeightRatio, 0.1f);
            // Min and max are stored as read; nothing here checks that min does not exceed max.
            searchResultMinCornerRadius = a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMin, resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_min_corner_radius));
            searchResultMaxCornerRadius = a.getDimensionPixelOffset(R.styleable.pspdf__Document_pspdf__searchResultCornerRadiusMax, resources.getDimensionPixelOffset(R.dimen.pspdf__search_result_max_corner_radius));
            // Must come after the last read, because a recycled TypedArray returns to a shared
            // pool and throws if read again.
            a.recycle();
        }

        /**
         * @deprecated Use {@link Builder#backgroundColor(int)} instead.
         */
        @Deprecated
        public @NonNull Builder setBackgroundColor(@ColorInt int backgroundColor) {
            // Writes the same field as backgroundColor(int); whichever setter runs last wins.
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * @deprecated Use {@link Builder#searchResultBackgroundColor(int)} instead.
         */
        @Deprecated
        public @NonNull Builder setSearchResultBackgroundColor(@ColorInt int searchResultHighlightColor) {
            // Same field as searchResultBackgroundColor(int); the later call wins.
            this.searchResultBackgroundColor = searchResultHighlightColor;
            return this;
        }

        /**
         * @deprecated Use {@link Builder#searchResultBorderColor(int)} instead.
         */
        @Deprecated
        public @NonNull Builder setSearchResultBorderColor(@ColorInt int searchResultBorderColor) {
            // Same field as searchResultBorderColor(int); the later call wins.
            this.searchResultBorderColor = searchResultBorderColor;
            return this;
        }

        /**
         * Sets the background color to use for this document view.
         */
        public @NonNull Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the background color for the highlight of a search result on the document view.
         */
        public @NonNull Builder searchResultBackgroundColor(@ColorInt int searchResultHighlightColor) {
            this.searchResultBackgroundColor = searchResultHighlightColor;
            return this;
        }

        /**
         * Sets the border color for the highlight of a search result on the document view.
         */
        public @NonNull Builder searchResultBorderColor(@ColorInt int searchResultBorderColor) {
            this.searchResultBorderColor = searchResultBorderColor;
            return this;
        }

        /**
         * Sets the width of the border for the highlight of a search result on the document view.
         */
        public @NonNull Builder searchResultBorderWidth(@IntRange(from = 0) int searchResultBorderWidth) {
            // @IntRange is a lint hint only. No setter checks its argument, so a negative value is
            // stored as given.
            this.searchResultBorderWidth = searchResultBorderWidth;
            return this;
        }

        /**
         * Sets the padding around the highlight of a search result on the document view.
         */
        public @NonNull Builder searchResultPadding(@IntRange(from = 0) int searchResultHighlightPadding) {
            this.searchResultPadding = searchResultHighlightPadding;
            return this;
        }

        /**
         * Sets the additional padding for a search result highlight that has an annotation.
         */
        public @NonNull Builder searchResultAnnotationPadding(@IntRange(from = 0) int searchResultAnnotationPadding) {
            this.searchResultAnnotationPadding = searchResultAnnotationPadding;
            return this;
        }

        /**
         * Sets the additional padding for a search result highlight when pulsating.
         */
        public @NonNull Builder searchResultAnimationPadding(@IntRange(from = 0) int searchResultAnimationPadding) {
            this.searchResultAnimationPadding = searchResultAnimationPadding;
            return this;
        }

        /**
         * Sets the ratio of the corner radius compared to the height of the search result highlight.
         */
        public @NonNull Builder searchResultCornerRadiusToHeightRatio(@FloatRange(from = 0.0f) float searchResultCornerRadiusToHeightRatio) {
            this.searchResultCornerRadiusToHeightRatio = searchResultCornerRadiusToHeightRatio;
            return this;
        }

        /**
         * Sets the minimum corner radius of the search result background.
         */
        public @NonNull Builder searchResultMinCornerRadius(@IntRange(from = 0) int searchResultMinCornerRadius) {
            this.searchResultMinCornerRadius = searchResultMinCornerRadius;
            return this;
        }

        /**
         * Sets the maximum corner radius of the search result background.
         */
        public @NonNull Builder searchResultMaxCornerRadius(@IntRange(from = 0) int searchResultMaxCornerRadius) {
            this.searchResultMaxCornerRadius = searchResultMaxCornerRadius;
            return this;
        }

        /**
         * All values are primitives copied into the new instance, so later setter calls on this
         * builder do not change configurations already built.
         */
        public @NonNull DocumentThemeConfiguration build() {
            // Arguments are positional and follow the order of the abstract getters, which is the
            // order of the generated constructor. Swapping two ints still compiles but silently
            // mixes up the values.
            return new AutoParcel_DocumentThemeConfiguration(backgroundColor, searchResultBackgroundColor, searchResultBorderColor, searchResultBorderWidth,
                    searchResultPadding, searchResultAnnotationPadding, searchResultAnimationPadding, searchResultCornerRadiusToHeightRatio,
                    searchResultMinCornerRadius, searchResultMaxCornerRadius);
        }
    }
}
