package com.pspdfkit.configuration.theming;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

import auto.parcel.AutoParcel;

import com.pspdfkit.R;

/**
 * Configuration for password view themes.
 */
@AutoParcel
public abstract class PasswordViewThemeConfiguration implements Parcelable {

    /**
     * @return The color used as the password text color in this view.
     * @see Builder#setColor(int)
     */
    @ColorInt
    public abstract int getColor();

    /**
     * @return The color used as the password text hint color in this view.
     * @see Builder#setHintColor(int)
     */
    @ColorInt
    public abstract int getHintColor();

    /**
     * @return The color used as the password floating hint text color in this view.
     * @see Builder#setFloatingHintColor(int)
     */
    @ColorInt
    public abstract int getFloatingHintColor();

    /**
     * @return The color used as the password error color in this view.
     * @see Builder#setErrorColor(int)
     */
    @ColorInt
    public abstract int getErrorColor();

    /**
     * @return Gets the resourceId of the icon used in this view.
     * @see Builder#setIconResourceId(int)
     */
    @DrawableRes
    public abstract int getIconResourceId();

    /**
     * Builder for the {@link PasswordViewThemeConfiguration}.
     */
    public static class Builder {

        private static final int[] passwordViewStyleable = R.styleable.pspdf__PasswordView;
        private static final int passwordViewStyleAttr = R.attr.pspdf__passwordViewStyle;
        private @ColorInt int color;
        private @ColorInt int hintColor;
        private @ColorInt int floatingHintColor;
        private @ColorInt int errorColor;
        private @DrawableRes int iconResourceId;

        /**
         * Initializes the builder with default values.
         *
         * @param context The context used for obtaining the attributes.
         */
        @SuppressLint("PrivateResource")
        public Builder(@NonNull Context context) {
            // One TypedValue serves both lookups, so each result is copied out of data before the
            // next resolveAttribute call overwrites it.
            TypedValue typedValue = new TypedValue();
            // Passing resolveRefs true follows references, so data holds the final value instead
            // of a reference id.
            context.getTheme().resolveAttribute(R.attr.colorPrimaryDark, typedValue, true);
            int colorPrimaryDark = typedValue.data;
            context.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            int colorPrimary = typedValue.data;

            // Obtain default attributes.
            final TypedArray a = context.getTheme().obtainStyledAttributes(null, passwordViewStyleable, passwordViewStyleAttr, 0);
            // Falls back to the theme's colorPrimaryDark instead of a fixed color, so the default
            // follows the app theme.
            color = a.getColor(R.styleable.pspdf__PasswordView_pspdf__color, colorPrimaryDark);
            hintColor = a.getColor(R.styleable.pspdf__PasswordView_pspdf__hintColor, ContextCompat.getColor(context, R.color.pspdf__color_gray));
            errorColor = a.getColor(R.styleable.pspdf__PasswordView_pspdf__errorColor, ContextCompat.getColor(context, R.color.pspdf__color_error));
            // Likewise follows the theme's colorPrimary.
            floatingHintColor = a.getColor(R.styleable.pspdf__PasswordView_pspdf__floatingHintColor, colorPrimary);
            // -1 comes back when the style sets no icon. Check for it before loading a drawable.
            iconResourceId = a.getResourceId(R.styleable.pspdf__PasswordView_pspdf__icon, -1);
            // Must follow the last read, because a recycled TypedArray returns to a pool and
            // throws if read again.
            a.recycle();
        }

        /**
         * Sets the color of the password edit view.
         */
        public @NonNull Builder setColor(@ColorInt int color) {
            this.color = color;
            return this;
        }

        /**
         * Sets the color of the password edit views hint text.
         */
        public @NonNull Builder setHintColor(@ColorInt int hintColor) {
            this.hintColor = hintColor;
            return this;
        }

        /**
         * Sets the color of the password edit views floating hint text.
         */
        public @NonNull Builder setFloatingHintColor(@ColorInt int floatingHintColor) {
            this.floatingHintColor = floatingHintColor;
            return this;
        }

        /**
         * Sets the color used to show password validation errors.
         */
        public @NonNull Builder setErrorColor(@ColorInt int errorColor) {
            this.errorColor = errorColor;
            return this;
        }

        /**
         * Sets the resourceId of the icon used in this view.
         */
        public @NonNull Builder setIconResourceId(@DrawableRes int iconResourceId) {
            this.iconResourceId = iconResourceId;
            return this;
        }

        /**
         * Only primitives are copied into the new instance, so later setter calls do not affect
         * it.
         */
        public @NonNull PasswordViewThemeConfiguration build() {
            return new AutoParcel_PasswordViewThemeConfiguration(color, hintColor, errorColor, floatingHintColor, iconResourceId);
        }
    }
}
