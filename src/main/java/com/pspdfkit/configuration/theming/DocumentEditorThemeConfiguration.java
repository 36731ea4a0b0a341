/*
 * Declares an abstract Parcelable theme for the document editor that exposes one background color,
 * along with a Builder that takes its starting color from the context's theme. The Builder
 * constructor resolves the styled attribute with a gray fallback, setBackgroundColor can override
 * the result, and build() passes the final value to the concrete class.
 */
package com.pspdfkit.configuration.theming;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.R;

@SuppressWarnings("WeakerAccess")
public abstract class DocumentEditorThemeConfiguration implements Parcelable {

    /**
     * Get default theme color.
     */
    @ColorInt
    public abstract int getBackgroundColor();

    /**
     * Builder for {@link DocumentEditorThemeConfiguration}.
     */
    @SuppressWarnings("NullableProblems")
    public static class Builder {

        /**
         * These are the attribute set and the default style attribute used to look up the editor's
         * style in the theme.
         */
        private static final int[] editorAttributes = R.styleable.pspdf__DocumentEditor;
        private static final int defaultStyleAttr = R.attr.pspdf__documentEditorStyle;

        @ColorInt private int backgroundColor;

        public Builder(@NonNull Context context) {
            // With null attributes and a default style resource of 0, values come only from the
            // style that pspdf__documentEditorStyle points to in the theme, or from the theme
            // itself.
            TypedArray array = context.getTheme().obtainStyledAttributes(null, editorAttributes, defaultStyleAttr, 0);

            // The resources supply the gray color that is used when the theme does not set the
            // background attribute.
            final Resources res = context.getResources();

            //noinspection ResourceType
            backgroundColor = array.getColor(R.styleable.pspdf__DocumentEditor_pspdf__backgroundColor,
                    res.getColor(R.color.pspdf__color_gray));

            // The TypedArray is recycled only after its last read, because it must not be used
            // once recycled.
            array.recycle();
        }

        /**
         * Sets the color that will be used as a background.
         */
        @NonNull
        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        @NonNull
        public DocumentEditorThemeConfiguration build() {
            // The int is passed by value, so later setter calls on this builder do not change
            // configurations that were already built.
            return new AutoParcel_DocumentEditorThemeConfiguration(backgroundColor);
        }
    }
}
