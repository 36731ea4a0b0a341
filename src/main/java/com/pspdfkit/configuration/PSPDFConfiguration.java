/*
 * Collects the viewer's document settings in a Builder whose fields start at the defaults, then
 * copies them one by one into final fields when build() is called. writeToParcel and CREATOR move
 * a configuration through a Parcel: enums travel as ordinals, nullable and boolean values go
 * through writeValue, and CREATOR rebuilds the object by feeding each value it reads into a new
 * Builder. The write and read sequences must stay in exactly the same order, field for field, or
 * every later value is read into the wrong setting.
 */
package com.pspdfkit.configuration;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.AnnotationToolbarThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;

/**
 * Document-level settings of the viewer: the licence, scrolling and zoom, colours, caches, themes
 * and what the user may select or share. Built with {@link Builder}; immutable and parcelable.
 */
public final class PSPDFConfiguration implements Parcelable {

    /** Uses the platform's indeterminate progress bar while a page loads. */
    @Nullable public static final Integer DEFAULT_LOADING_PROGRESS_DRAWABLE = null;

    @Nullable private final String licenseKey;
    /**
     * These three start non-null from the builder defaults. A null passed to their setter is
     * stored as is, and writeToParcel then throws a NullPointerException on ordinal().
     */
    private final PageScrollMode scrollMode;
    private final PageScrollDirection scrollDirection;
    private final PageFitMode fitMode;
    /**
     * An ARGB colour int; the builder starts it at white.
     */
    @ColorInt private final int backgroundColor;
    @Nullable private final Integer loadingProgressDrawable;
    /**
     * Both cache sizes default to 0 in the builder; no unit or range is checked here.
     */
    private final int memoryCacheSize;
    private final int diskCacheSize;
    private final boolean invertColors;
    private final boolean toGrayscale;
    /**
     * The five nested configurations are null unless the builder received one. They are parcelled
     * with writeValue, so each must be a type Parcel can write.
     */
    @Nullable private final AnnotationEditingConfiguration annotationEditingConfiguration;
    @Nullable private final AnnotationRenderConfiguration annotationRenderConfiguration;
    @Nullable private final AnnotationToolbarThemeConfiguration annotationToolbarThemeConfiguration;
    @Nullable private final PasswordViewThemeConfiguration passwordViewThemeConfiguration;
    @Nullable private final DocumentThemeConfiguration documentThemeConfiguration;
    /**
     * Logging and autosave, like text selection and text sharing, default to true in the builder,
     * so they stay on unless switched off.
     */
    private final boolean loggingEnabled;
    private final boolean autosaveEnabled;
    /**
     * The defaults of 1 and 15 come from the builder; the two scales are stored independently and
     * not compared.
     */
    private final float startZoomScale;
    private final float maxZoomScale;
    private final boolean zoomOutBounce;
    private final boolean textSelectionEnabled;
    private final boolean textSharingEnabled;
    /**
     * Defaults to 16 and is stored as given, with no unit conversion here.
     */
    private final int pagePadding;

    /**
     * Primitives and enums are copied here, so later setter calls on the same builder leave a
     * built configuration unchanged; nested configurations are shared by reference.
     */
    private PSPDFConfiguration(Builder b) {
        licenseKey = b.licenseKey;
        scrollMode = b.scrollMode;
        scrollDirection = b.scrollDirection;
        fitMode = b.fitMode;
        backgroundColor = b.backgroundColor;
        loadingProgressDrawable = b.loadingProgressDrawable;
        memoryCacheSize = b.memoryCacheSize;
        diskCacheSize = b.diskCacheSize;
        invertColors = b.invertColors;
        toGrayscale = b.toGrayscale;
        annotationEditingConfiguration = b.annotationEditingConfiguration;
        annotationRenderConfiguration = b.annotationRenderConfiguration;
        annotationToolbarThemeConfiguration = b.annotationToolbarThemeConfiguration;
        passwordViewThemeConfiguration = b.passwordViewThemeConfiguration;
        documentThemeConfiguration = b.documentThemeConfiguration;
        loggingEnabled = b.loggingEnabled;
        autosaveEnabled = b.autosaveEnabled;
        startZoomScale = b.startZoomScale;
        maxZoomScale = b.maxZoomScale;
        zoomOutBounce = b.zoomOutBounce;
        textSelectionEnabled = b.textSelectionEnabled;
        textSharingEnabled = b.textSharingEnabled;
        pagePadding = b.pagePadding;
    }

    @Nullable
    public String getLicenseKey() {
        return licenseKey;
    }

    public PageScrollMode getScrollMode() {
        return scrollMode;
    }

    public PageFitMode getFitMode() {
        return fitMode;
    }

    @ColorInt
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isInvertColors() {
        return invertColors;
    }

    public boolean isToGrayscale() {
        return toGrayscale;
    }

    @Nullable
    public AnnotationEditingConfiguration getAnnotationEditingConfiguration() {
        return annotationEditingConfiguration;
    }

    @Nullable
    public AnnotationToolbarThemeConfiguration getAnnotationToolbarThemeConfiguration() {
        return annotationToolbarThemeConfiguration;
    }

    @Nullable
    public DocumentThemeConfiguration getDocumentThemeConfiguration() {
        return documentThemeConfiguration;
    }

    public boolean isAutosaveEnabled() {
        return autosaveEnabled;
    }

    public float getMaxZoomScale() {
        return maxZoomScale;
    }

    public boolean isTextSelectionEnabled() {
        return textSelectionEnabled;
    }

    public boolean isTextSharingEnabled() {
        return textSharingEnabled;
    }

    public int getPagePadding() {
        return pagePadding;
    }

    /**
     * Defaults are per-page horizontal scrolling, fit to screen, a white background, zoom from 1
     * to 15 with bounce, and padding 16. Every setter returns the builder for chaining and checks
     * nothing.
     */
    public static class Builder {
        /**
         * The only value taken by the constructor, which is why CREATOR reads it first.
         */
        @Nullable private final String licenseKey;
        private PageScrollMode scrollMode = PageScrollMode.PER_PAGE;
        private PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
        private PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;
        @ColorInt private int backgroundColor = Color.WHITE;
        @Nullable private Integer loadingProgressDrawable = DEFAULT_LOADING_PROGRESS_DRAWABLE;
        private int memoryCacheSize;
        private int diskCacheSize;
        private boolean invertColors;
        private boolean toGrayscale;
        private AnnotationEditingConfiguration annotationEditingConfiguration;
        private AnnotationRenderConfiguration annotationRenderConfiguration;
        private AnnotationToolbarThemeConfiguration annotationToolbarThemeConfiguration;
        private PasswordViewThemeConfiguration passwordViewThemeConfiguration;
        private DocumentThemeConfiguration documentThemeConfiguration;
        private boolean loggingEnabled = true;
        private boolean autosaveEnabled = true;
        private float startZoomScale = 1f;
        private float maxZoomScale = 15f;
        private boolean zoomOutBounce = true;
        private boolean textSelectionEnabled = true;
        private boolean textSharingEnabled = true;
        private int pagePadding = 16;

        /**
         * The key is kept as given, null included; PSPDFKit.initialize likewise takes a nullable
         * key.
         */
        public Builder(@Nullable String licenseKey) {
            this.licenseKey = licenseKey;
        }

        @NonNull
        public Builder scrollMode(PageScrollMode scrollMode) {
            this.scrollMode = scrollMode;
            return this;
        }

        @NonNull
        public Builder scrollDirection(PageScrollDirection scrollDirection) {
            this.scrollDirection = scrollDirection;
            return this;
        }

        @NonNull
        public Builder fitMode(PageFitMode fitMode) {
            this.fitMode = fitMode;
            return this;
        }

        @NonNull
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * The Integer is boxed so that null can select DEFAULT_LOADING_PROGRESS_DRAWABLE; passing
         * null after another id restores that default.
         */
        @NonNull
        public Builder loadingProgressDrawable(@Nullable @DrawableRes Integer loadingProgressDrawable) {
            this.loadingProgressDrawable = loadingProgressDrawable;
            return this;
        }

        @NonNull
        public Builder memoryCacheSize(int memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        @NonNull
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        @NonNull
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        @NonNull
        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        @NonNull
        public Builder annotationEditingConfiguration(@Nullable AnnotationEditingConfiguration configuration) {
            this.annotationEditingConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder annotationRenderConfiguration(@Nullable AnnotationRenderConfiguration configuration) {
            this.annotationRenderConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder annotationToolbarThemeConfiguration(@Nullable AnnotationToolbarThemeConfiguration configuration) {
            this.annotationToolbarThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder passwordViewThemeConfiguration(@Nullable PasswordViewThemeConfiguration configuration) {
            this.passwordViewThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder documentThemeConfiguration(@Nullable DocumentThemeConfiguration configuration) {
            this.documentThemeConfiguration = configuration;
            return this;
        }

        @NonNull
        public Builder loggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        @NonNull
        public Builder autosaveEnabled(boolean autosaveEnabled) {
            this.autosaveEnabled = autosaveEnabled;
            return this;
        }

        @NonNull
        public Builder startZoomScale(float startZoomScale) {
            this.startZoomScale = startZoomScale;
            return this;
        }

        @NonNull
        public Builder maxZoomScale(float maxZoomScale) {
            this.maxZoomScale = maxZoomScale;
            return this;
        }

        @NonNull
        public Builder zoomOutBounce(boolean zoomOutBounce) {
            this.zoomOutBounce = zoomOutBounce;
            return this;
        }

        @NonNull
        public Builder textSelectionEnabled(boolean textSelectionEnabled) {
            this.textSelectionEnabled = textSelectionEnabled;
            return this;
        }

        @NonNull
        public Builder textSharingEnabled(boolean textSharingEnabled) {
            this.textSharingEnabled = textSharingEnabled;
            return this;
        }

        @NonNull
        public Builder pagePadding(int pagePadding) {
            this.pagePadding = pagePadding;
            return this;
        }

        /**
         * Can be called more than once; each call gives a separate configuration holding the
         * builder's current values.
         */
        @NonNull
        public PSPDFConfiguration build() {
            return new PSPDFConfiguration(this);
        }
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, which lets a null licence key, drawable id or
        // nested configuration come back as null.
        dest.writeValue(licenseKey);
        // Enums are stored by ordinal, so reordering or inserting constants in PageScrollMode,
        // PageScrollDirection or PageFitMode changes what an existing parcel decodes to.
        dest.writeInt(scrollMode.ordinal());
        dest.writeInt(scrollDirection.ordinal());
        dest.writeInt(fitMode.ordinal());
        dest.writeInt(backgroundColor);
        dest.writeValue(loadingProgressDrawable);
        dest.writeInt(memoryCacheSize);
        dest.writeInt(diskCacheSize);
        // Booleans are written as boxed values; CREATOR casts them back to Boolean and the builder
        // unboxes them, which works because these fields are primitives and never null.
        dest.writeValue(invertColors);
        dest.writeValue(toGrayscale);
        dest.writeValue(annotationEditingConfiguration);
        dest.writeValue(annotationRenderConfiguration);
        dest.writeValue(annotationToolbarThemeConfiguration);
        dest.writeValue(passwordViewThemeConfiguration);
        dest.writeValue(documentThemeConfiguration);
        dest.writeValue(loggingEnabled);
        dest.writeValue(autosaveEnabled);
        // Floats and ints are written raw, with no type tag, so the reader must call readFloat or
        // readInt at exactly these positions.
        dest.writeFloat(startZoomScale);
        dest.writeFloat(maxZoomScale);
        dest.writeValue(zoomOutBounce);
        dest.writeValue(textSelectionEnabled);
        dest.writeValue(textSharingEnabled);
        dest.writeInt(pagePadding);
    }

    /**
     * Android finds this field by the name CREATOR, so it must stay public, static and under that
     * name.
     */
    public static final Creator<PSPDFConfiguration> CREATOR = new Creator<PSPDFConfiguration>() {
        // Going through the Builder reuses the private constructor's copying; no value is
        // validated on the way back in.
        @Override
        public PSPDFConfiguration createFromParcel(Parcel in) {
            // readValue needs a class loader to rebuild the nested configurations, so the loader
            // of this class is passed.
            ClassLoader loader = PSPDFConfiguration.class.getClassLoader();
            // The reads run in the order of the chained calls, matching writeToParcel step by
            // step: the licence key first into the constructor, then scroll mode, direction and
            // fit mode, and so on through to page padding.
            return new Builder((String) in.readValue(loader))
                    .scrollMode(PageScrollMode.values()[in.readInt()])
                    .scrollDirection(PageScrollDirection.values()[in.readInt()])
                    .fitMode(PageFitMode.values()[in.readInt()])
                    .backgroundColor(in.readInt())
                    .loadingProgressDrawable((Integer) in.readValue(loader))
                    .memoryCacheSize(in.readInt())
                    .diskCacheSize(in.readInt())
                    .invertColors((Boolean) in.readValue(loader))
                    .toGrayscale((Boolean) in.readValue(loader))
                    .annotationEditingConfiguration((AnnotationEditingConfiguration) in.readValue(loader))
                    .annotationRenderConfiguration((AnnotationRenderConfiguration) in.readValue(loader))
                    .annotationToolbarThemeConfiguration((AnnotationToolbarThemeConfiguration) in.readValue(loader))
                    .passwordViewThemeConfiguration((PasswordViewThemeConfiguration) in.readValue(loader))
                    .documentThemeConfiguration((DocumentThemeConfiguration) in.readValue(loader))
                    .loggingEnabled((Boolean) in.readValue(loader))
                    .autosaveEnabled((Boolean) in.readValue(loader))
                    .startZoomScale(in.readFloat())
                    .maxZoomScale(in.readFloat())
                    .zoomOutBounce((Boolean) in.readValue(loader))
                    .textSelectionEnabled((Boolean) in.readValue(loader))
                    .textSharingEnabled((Boolean) in.readValue(loader))
                    .pagePadding(in.readInt())
                    .build();
        }

        @Override
        public PSPDFConfiguration[] newArray(int size) {
            // Required by Parcelable for arrays; every slot starts as null.
            return new PSPDFConfiguration[size];
        }
    };
}
