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
 * This class contains theme specific icons for the action bar.
 */
public abstract class ActionBarIconsThemeConfiguration implements Parcelable {

    /**
     * @return The color to use for the action bar icons when their state is not activated.
     */
    @ColorInt
    public abstract int getIconsColor();

    /**
     * @return The color to use for the action bar icons when their state is activated.
     */
    @ColorInt
    public abstract int getIconsColorActivated();

    /**
     * @return The resource id for the outline icon when the state is not activated.
     */
    @DrawableRes
    public abstract int getOutlineIcon();

    /**
     * @return The resource id for the search icon when the state is not activated.
     */
    @DrawableRes
    public abstract int getSearchIcon();

    /**
     * @return The resource id for the grid (thumbnail) icon when the state is not activated.
     */
    @DrawableRes
    public abstract int getThumbnailGridIcon();

    /**
     * @return The resource id for the edit annotations icon.
     */
    @DrawableRes
    public abstract int getEditAnnotationsIcon();

    /**
     * @return The resource id for the share icon.
     */
    @DrawableRes
    public abstract int getShareIcon();

    /**
     * @return The resource id for the outline icon when the state is activated.
     */
    @DrawableRes
    public abstract int getOutlineIconActivated();

    /**
     * @return The resource id for the search icon when the state is activated.
     */
    @DrawableRes
    public abstract int getSearchIconActivated();

    /**
     * @return The resource id for the grid (thumbnail) icon when the state is activated.
     */
    @DrawableRes
    public abstract int getThumbnailGridIconActivated();

    /**
     * Builder whose starting values come from the theme style. Each setter then replaces one
     * value.
     */
    public static class Builder {

        /**
         * Attributes are looked up in the style referenced by the pspdf__actionBarIconsStyle theme
         * attribute.
         */
        private static final int[] styleableAttributes = R.styleable.pspdf__ActionBarIcons;
        private static final int defaultStyleAttr = R.attr.pspdf__actionBarIconsStyle;

        @ColorInt private int iconsColor;
        @ColorInt private int iconsColorActivated;
        @DrawableRes private int outlineIcon;
        @DrawableRes private int searchIcon;
        @DrawableRes private int thumbnailGridIcon;
        @DrawableRes private int editAnnotationsIcon;
        @DrawableRes private int shareIcon;
        @DrawableRes private int outlineIconActivated;
        @DrawableRes private int searchIconActivated;
        @DrawableRes private int thumbnailGridIconActivated;

        public Builder(@NonNull Context context) {
            // The attribute set is null, so only the theme and that default style can supply
            // values.
            final TypedArray typedArray = context.getTheme().obtainStyledAttributes(null, styleableAttributes, defaultStyleAttr, 0);
            final Resources resources = context.getResources();

            // Both icon colors fall back to the library's white. Unless the theme says otherwise,
            // inactive and activated icons are drawn in the same color.
            iconsColor = typedArray.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, resources.getColor(R.color.pspdf__color_white));
            // getResourceId returns the fallback drawable when the attribute is unset. By default,
            // outline and search use the same drawable in both states. Only the grid icon has a
            // separate activated default.
            outlineIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
            searchIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
            thumbnailGridIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
            editAnnotationsIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
            shareIcon = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
            // Icon colors may be read after the icons because each read is independent of the
            // others.
            iconsColorActivated =
                    typedArray.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, resources.getColor(R.color.pspdf__color_white));
            outlineIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
            searchIconActivated = typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
            thumbnailGridIconActivated =
                    typedArray.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);

            // This must stay after the last read, because the TypedArray may not be used once it
            // is recycled.
            typedArray.recycle();
        }

        @NonNull
        public Builder setIconsColor(@ColorInt int iconsColor) {
            this.iconsColor = iconsColor;
            return this;
        }

        @NonNull
        public Builder setIconsColorActivated(@ColorInt int iconsColorActivated) {
            this.iconsColorActivated = iconsColorActivated;
            return this;
        }

        @NonNull
        public Builder setOutlineIcon(@DrawableRes int outlineIcon) {
            this.outlineIcon = outlineIcon;
            return this;
        }

        @NonNull
        public Builder setSearchIcon(@DrawableRes int searchIcon) {
            this.searchIcon = searchIcon;
            return this;
        }

        @NonNull
        public Builder setThumbnailGridIcon(@DrawableRes int thumbnailGridIcon) {
            this.thumbnailGridIcon = thumbnailGridIcon;
            return this;
        }

        @NonNull
        public Builder setOutlineIconActivated(@DrawableRes int outlineIconActivated) {
            this.outlineIconActivated = outlineIconActivated;
            return this;
        }

        @NonNull
        public Builder setSearchIconActivated(@DrawableRes int searchIconActivated) {
            this.searchIconActivated = searchIconActivated;
            return this;
        }

        @NonNull
        public Builder setThumbnailGridIconActivated(@DrawableRes int thumbnailGridIconActivated) {
            this.thumbnailGridIconActivated = thumbnailGridIconActivated;
            return this;
        }

        @NonNull
        public Builder setEditAnnotationsIcon(@DrawableRes int editAnnotationsIcon) {
            this.editAnnotationsIcon = editAnnotationsIcon;
            return this;
        }

        @NonNull
        public Builder setShareIcon(@DrawableRes int shareIcon) {
            this.shareIcon = shareIcon;
            return this;
        }

        @NonNull
        public ActionBarIconsThemeConfiguration build() {
            // Values are passed by position, so the argument order must match the configuration
            // constructor's parameters exactly. All of them are ints, so a swapped pair still
            // compiles.
            return new AutoParcel_ActionBarIconsThemeConfiguration(iconsColor, iconsColorActivated, outlineIcon, searchIcon, thumbnailGridIcon,
                    searchIconActivated, outlineIconActivated, thumbnailGridIconActivated, editAnnotationsIcon, shareIcon);
        }
    }
}
