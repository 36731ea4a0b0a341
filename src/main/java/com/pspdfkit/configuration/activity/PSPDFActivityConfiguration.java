package com.pspdfkit.configuration.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;
import com.pspdfkit.configuration.page.PageScrollMode;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.AnnotationToolbarThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentEditorThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.PasswordViewThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.MathUtils;
import com.pspdfkit.ui.PSPDFActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.EnumSet;

/**
 * <p>
 * Configuration that is passed to {@link com.pspdfkit.ui.PSPDFActivity}. Its {@link Builder} can be used to
 * configure it as needed.
 */
public abstract class PSPDFActivityConfiguration implements Parcelable {

    public static final int SEARCH_INLINE = 1;
    public static final int SEARCH_MODULAR = 2;


    /**
     * SOURCE retention means the allowed values are only checked by lint at compile time. At
     * runtime any int reaches setSearchType() and getSearchType().
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEARCH_INLINE,
            SEARCH_MODULAR})
    public @interface SearchType {}

    /**
     * The builder is mutable, and every setter returns the same instance for chaining. build() can
     * be called repeatedly, and each call reflects the state at that moment. Only the Bundle and
     * EnumSet are shared between the builder and the built configurations.
     */
    public static class Builder {

        /**
         * Name of subclass of {@link Activity} that should be started with this configuration.
         */
        @Nullable
        private String activityClass;

        /**
         * Extras that should be passed to the {@link Activity} for which this configuration is built.
         */
        @Nullable
        private Bundle activityExtras;

        /**
         * Activity title.
         */
        @Nullable
        private String activityTitle;

        /**
         * The layout to apply to this user interface.
         */
        @LayoutRes
        private int layoutRes;

        /**
         * PDF layout mode.
         */
        private PageScrollDirection scrollDirection;

        /**
         * Page scroll mode.
         */
        private PageScrollMode scrollMode;

        /**
         * Page fit mode.
         */
        private PageFitMode fitMode;

        /**
         * Background color for the view.
         */
        @ColorInt
        private int backgroundColor;

        /**
         * Null is allowed and is passed unchanged to PSPDFConfiguration. The default is
         * PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE.
         */
        @Nullable
        private Integer loadingProgressDrawable;

        /**
         * Invert colors when displaying PDF.
         */
        private boolean invertColors;

        /**
         * Convert the colors to grayscale.
         */
        private boolean toGrayscale;

        /**
         * Enable logging of various components.
         */
        private boolean loggingEnabled;

        /**
         * Enables autosaving.
         */
        private boolean autosaveEnabled;

        /**
         * Enables text selection.
         */
        private boolean textSelectionEnabled;

        /**
         * The padding between the pages in dp.
         */
        private int pagePadding;

        /**
         * The memory cache size in Bytes.
         */
        private int memoryCacheSize;

        /**
         * The disk cache size.
         */
        private int diskCacheSize;

        /**
         * Controls whether status and navigation bar should be auto-hidden in the document view.
         */
        private boolean immersiveModeEnabled;

        /**
         * Controls whether page number, is shown while scrolling or not.
         */
        private boolean pageNumberOverlayShown;

        /**
         * Controls whether page labels are visible or not.
         */
        private boolean pageLabelsShown;

        /**
         * Controls whether the thumbnail bar is accessible to the user (and can be shown).
         */
        private boolean thumbnailBarShown;

        /**
         * Controls whether the thumbnail grid is accessible to the user (and can be shown).
         */
        private boolean thumbnailGridShown;

        /**
         * Controls whether the document editor is accessible to the user (and can be shown).
         */
        private boolean documentEditorEnabled;

        /**
         * The license key used for the document.
         */
        @NonNull
        private final String license;

        /**
         * Controls whether Search is enabled or not.
         */
        private boolean searchEnabled;
        /**
         * Holds SEARCH_INLINE or SEARCH_MODULAR, and its default is chosen per device in the
         * constructor.
         */
        private @SearchType int searchType;

        /**
         * Set to HUDViewMode.getDefault() in the constructor, so it is non-null unless
         * setHudViewMode() is given null.
         */
        @NonNull
        private HUDViewMode hudViewMode;

        /**
         * Controls whether Annotation List is enabled or not.
         */
        private boolean annotationListEnabled;

        /**
         * Determines the listed annotation types.
         */
        private EnumSet<AnnotationType> listedAnnotationTypes;

        /**
         * Controls whether Outline is enabled or not.
         */
        private boolean outlineEnabled;

        /**
         * Controls whether sharing is enabled or not.
         */
        private boolean shareEnabled;

        /**
         * Start zoom scale.
         */
        private float startZoomScale;

        /**
         * Max zoom scale when zooming in.
         */
        private float maxZoomScale;

        /**
         * Enables bouncing effect on "zooming out".
         */
        private boolean zoomOutBounce;

        /**
         * Page to start the view on.
         */
        private int pageIndex;

        /**
         * These configurations default to null when no setter is called, and build() forwards them
         * to PSPDFConfiguration.
         */
        @Nullable private AnnotationEditingConfiguration annotationEditingConfiguration;
        @Nullable private AnnotationRenderConfiguration annotationRenderConfiguration;
        @Nullable private AnnotationToolbarThemeConfiguration annotationToolbarThemeConfiguration;
        @Nullable private PasswordViewThemeConfiguration passwordViewThemeConfiguration;
        @Nullable private DocumentThemeConfiguration documentThemeConfiguration;

        /**
         * Unlike the block above, these configurations are not part of PSPDFConfiguration. They go
         * straight to the activity configuration.
         */
        @Nullable private ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
        @Nullable private InlineSearchThemeConfiguration inlineSearchThemeConfiguration;
        @Nullable private ModularSearchThemeConfiguration modularSearchThemeConfiguration;

        @Nullable private OutlineThemeConfiguration outlineThemeConfiguration;
        @Nullable private ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration;
        @Nullable private ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration;
        @Nullable private DocumentEditorThemeConfiguration documentEditorThemeConfiguration;

        /**
         * Creates a new builder for an {@link PSPDFActivityConfiguration}.
         *
         * @param license            The license passed to the {@link PSPDFConfiguration}.
         */
        public Builder(@NonNull Context context, @NonNull String license) {
            // Apply defaults.
            backgroundColor = Color.WHITE;
            // These defaults give horizontal, per-page paging that fits each page to the screen.
            scrollDirection = PageScrollDirection.HORIZONTAL;
            scrollMode = PageScrollMode.PER_PAGE;
            fitMode = PageFitMode.FIT_TO_SCREEN;
            loadingProgressDrawable = PSPDFConfiguration.DEFAULT_LOADING_PROGRESS_DRAWABLE;
            // Logging, autosave and text selection are on by default. Invert colors and grayscale
            // keep the false field default because the constructor never sets them.
            loggingEnabled = true;
            autosaveEnabled = true;
            textSelectionEnabled = true;
            // The heap limit from the runtime is turned into a default memory cache of a quarter
            // of it. For a 256 MiB heap (268435456 bytes) this gives 67108864 bytes, which is 64
            // MiB. The value is fixed when the builder is created, and memoryCacheSize() replaces
            // it without any range check.
            memoryCacheSize = (int) Runtime.getRuntime().maxMemory() / 4;
            // A disk cache size of 0 is the default and is forwarded unchanged.
            diskCacheSize = 0;
            startZoomScale = 1.f;
            maxZoomScale = 15.f;
            zoomOutBounce = true;

            annotationListEnabled = true;
            // The builder keeps the same EnumSet instance as the default constant and does not
            // copy it. Mutating the set returned from the configuration may therefore affect this
            // shared default.
            listedAnnotationTypes = AnnotationProvider.DEFAULT_LISTED_ANNOTATION_TYPES;
            outlineEnabled = true;
            shareEnabled = true;

            layoutRes = R.layout.pspdf__pdf_activity;
            // Immersive mode is off by default, while all the navigation overlays below start
            // visible.
            immersiveModeEnabled = false;
            // The padding is in dp, not pixels.
            pagePadding = 16;
            pageNumberOverlayShown = true;
            pageLabelsShown = true;
            thumbnailBarShown = true;
            thumbnailGridShown = true;

            // Document editor and search start enabled. They can be turned off with
            // disableDocumentEditor() and disableSearch().
            documentEditorEnabled = true;
            searchEnabled = true;
            // The default search type depends on the device the builder is created on: modular on
            // tablets, inline otherwise. Calling setSearchType() later overrides it on any device.
            searchType = DeviceUtils.isTablet(context) ? SEARCH_MODULAR : SEARCH_INLINE;
            hudViewMode = HUDViewMode.getDefault();
            pageIndex = 0;

            // The license is the only final builder field, and it is set once here. It is not
            // checked for null or empty in this class, and build() passes it to
            // PSPDFConfiguration.Builder.
            this.license = license;
        }

        @NonNull
        public Builder activity(@NonNull Class<? extends Activity> activity) {
            // This passes null extras, so any extras from an earlier two-argument call are
            // dropped.
            return activity(activity, null);
        }

        /**
         * Set a custom activity class that should be used with this configuration. The class must extend
         * {@link PSPDFActivity}.
         */
        @NonNull
        public Builder activity(@NonNull Class<? extends Activity> activity, @Nullable Bundle extras) {
            // The class is checked when it is set, not when build() runs. A class that is not
            // PSPDFActivity or a subclass fails right away with IllegalArgumentException, and the
            // builder keeps its previous values.
            if (!PSPDFActivity.class.isAssignableFrom(activity)) {
                throw new IllegalArgumentException("Passed activity class must extend PSPDFActivity!");
            }

            this.activityClass = activity.getName();
            // The Bundle is stored by reference, so changes the caller makes to it before build()
            // are seen by the configuration.
            this.activityExtras = extras;
            return this;
        }

        @NonNull
        public Builder title(@Nullable String title) {
            this.activityTitle = title;
            return this;
        }

        @NonNull
        public Builder layout(@LayoutRes int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /**
         * Set the direction of paging.
         */
        @NonNull
        public Builder scrollDirection(@NonNull PageScrollDirection orientation) {
            this.scrollDirection = orientation;
            return this;
        }

        /**
         * Sets the page scroll mode.
         */
        @NonNull
        public Builder scrollMode(@NonNull PageScrollMode mode) {
            this.scrollMode = mode;
            return this;
        }

        /**
         * Sets the page fit mode.
         */
        @NonNull
        public Builder fitMode(@NonNull PageFitMode mode) {
            this.fitMode = mode;
            return this;
        }

        /**
         * Invert the colors when displaying the PDF.
         */
        @NonNull
        public Builder invertColors(boolean invertColors) {
            this.invertColors = invertColors;
            return this;
        }

        /**
         * Convert the colors to grayscale.
         */
        @NonNull
        public Builder toGrayscale(boolean toGrayscale) {
            this.toGrayscale = toGrayscale;
            return this;
        }

        @NonNull
        public Builder loggingEnabled(boolean isLoggingEnabled) {
            this.loggingEnabled = isLoggingEnabled;
            return this;
        }

        @NonNull
        public Builder autosaveEnabled(boolean isAutosaveEnabled) {
            this.autosaveEnabled = isAutosaveEnabled;
            return this;
        }

        @NonNull
        public Builder pagePadding(int pagePaddingDp) {
            // The value is taken as dp and is not validated, so zero or negative values are stored
            // as given.
            this.pagePadding = pagePaddingDp;
            return this;
        }

        /**
         * Sets the background color for the window where PDF pages are contained.
         */
        @NonNull
        public Builder backgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Sets the loading progress drawable.
         */
        public Builder loadingProgressDrawable(@DrawableRes @Nullable Integer loadingProgressDrawable) {
            // Accepts null as well as a drawable resource id, and the value is forwarded unchanged
            // by build().
            this.loadingProgressDrawable = loadingProgressDrawable;
            return this;
        }

        /**
         * Sets the requested memory cache size in bytes.
         */
        @NonNull
        public Builder memoryCacheSize(int memoryCacheSize) {
            // The size is in bytes and is not validated, so zero or negative values are passed on
            // as given.
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        /**
         * Sets the requested disk cache size.
         */
        @NonNull
        public Builder diskCacheSize(int diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        @NonNull
        public Builder useImmersiveMode(boolean useImmersiveMode) {
            this.immersiveModeEnabled = useImmersiveMode;
            return this;
        }

        @NonNull
        public Builder hidePageNumberOverlay() {
            this.pageNumberOverlayShown = false;
            return this;
        }

        @NonNull
        public Builder showPageNumberOverlay() {
            this.pageNumberOverlayShown = true;
            return this;
        }

        public Builder hidePageLabels() {
            this.pageLabelsShown = false;
            return this;
        }

        public Builder showPageLabels() {
            this.pageLabelsShown = true;
            return this;
        }

        /**
         * Enables the thumbnail bar.
         */
        @NonNull
        public Builder showThumbnailBar() {
            thumbnailBarShown = true;
            return this;
        }

        /**
         * Disables the thumbnail bar.
         */
        @NonNull
        public Builder hideThumbnailBar() {
            thumbnailBarShown = false;
            return this;
        }

        /**
         * Enables the thumbnail grid.
         */
        @NonNull
        public Builder showThumbnailGrid() {
            thumbnailGridShown = true;
            return this;
        }

        /**
         * Disables the thumbnail grid.
         */
        @NonNull
        public Builder hideThumbnailGrid() {
            thumbnailGridShown = false;
            return this;
        }

        /**
         * Disables the document editor.
         */
        @NonNull
        public Builder disableDocumentEditor() {
            documentEditorEnabled = false;
            return this;
        }

        /**
         * Enables the document editor.
         */
        @NonNull
        public Builder enableDocumentEditor() {
            documentEditorEnabled = true;
            return this;
        }

        /**
         * Enables Search inside the document.
         */
        @NonNull
        public Builder enableSearch() {
            searchEnabled = true;
            return this;
        }

        /**
         * Disables Search inside the document.
         */
        @NonNull
        public Builder disableSearch() {
            searchEnabled = false;
            return this;
        }

        /**
         * Enables the annotation list.
         */
        @NonNull
        public Builder enableAnnotationList() {
            annotationListEnabled = true;
            return this;
        }

        /**
         * Disables the annotation list.
         */
        @NonNull
        public Builder disableAnnotationList() {
            annotationListEnabled = false;
            return this;
        }

        /**
         * Sets the annotation listing to a user defined set.
         */
        public Builder listedAnnotationTypes(EnumSet<AnnotationType> listedAnnotationTypes) {
            // The set is stored by reference without a copy, and null is not rejected here.
            this.listedAnnotationTypes = listedAnnotationTypes;
            return this;
        }

        /**
         * Enables the outline.
         */
        @NonNull
        public Builder enableOutline() {
            outlineEnabled = true;
            return this;
        }

        /**
         * Disables the outline.
         */
        @NonNull
        public Builder disableOutline() {
            outlineEnabled = false;
            return this;
        }

        /**
         * Enables sharing of the document.
         */
        @NonNull
        public Builder enableShare() {
            shareEnabled = true;
            return this;
        }

        /**
         * Disables sharing of the document.
         */
        @NonNull
        public Builder disableShare() {
            shareEnabled = false;
            return this;
        }

        /**
         * Sets the search type, either {@link #SEARCH_INLINE} or {@link #SEARCH_MODULAR}.
         */
        @NonNull
        public Builder setSearchType(@SearchType int searchType) {
            // No runtime check is made here, so any int passed in is stored as-is.
            this.searchType = searchType;
            return this;
        }

        /**
         * Set which type of HUD controls should be displayed.
         */
        @NonNull
        public Builder setHudViewMode(@NonNull HUDViewMode hudViewMode) {
            // The @NonNull contract is not enforced here, so a null value is stored and passed to
            // the configuration.
            this.hudViewMode = hudViewMode;
            return this;
        }

        /**
         * Sets the start page of a document to be displayed. The default is 0.
         */
        @NonNull
        public Builder page(int page) {
            // The page is a zero-based index and is not range-checked here, so a negative value or
            // one past the last page is stored as-is.
            this.pageIndex = page;
            return this;
        }

        /**
         * Sets the zoom scale to start at.
         */
        @NonNull
        public Builder startZoomScale(float startZoomScale) {
            // There is no clamping, unlike maxZoomScale(), so a start scale above the max scale is
            // accepted.
            this.startZoomScale = startZoomScale;
            return this;
        }

        /**
         * Sets the max zoom level when zooming in, limited to the range from 1 to 20.
         */
        @NonNull
        public Builder maxZoomScale(float scale) {
            // The value is clamped to 1..20, so 25 becomes 20 and 0.5 becomes 1. The default of 15
            // is set directly in the constructor, and startZoomScale() is not clamped at all.
            this.maxZoomScale = MathUtils.clampFloat(scale, 1, 20);
            return this;
        }

        /**
         * Sets the zoom out bounce effect.
         */
        @NonNull
        public Builder zoomOutBounce(boolean zoomOutBounce) {
            this.zoomOutBounce = zoomOutBounce;
            return this;
        }

        /**
         * Enables or disables text selection. Enabled by default.
         */
        @NonNull
        public Builder textSelectionEnabled(boolean isTextSelectionEnabled) {
            this.textSelectionEnabled = isTextSelectionEnabled;
            return this;
        }

        @NonNull
        public Builder actionBarIconsThemeConfiguration(ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration) {
            this.actionBarIconsThemeConfiguration = actionBarIconsThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder inlineSearchThemeConfiguration(InlineSearchThemeConfiguration inlineSearchThemeConfiguration) {
            this.inlineSearchThemeConfiguration = inlineSearchThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder modularSearchThemeConfiguration(ModularSearchThemeConfiguration modularSearchThemeConfiguration) {
            this.modularSearchThemeConfiguration = modularSearchThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder outlineThemeConfiguration(OutlineThemeConfiguration outlineThemeConfiguration) {
            this.outlineThemeConfiguration = outlineThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder thumbnailBarThemeConfiguration(ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration) {
            this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder thumbnailGridThemeConfiguration(ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration) {
            this.thumbnailGridThemeConfiguration = thumbnailGridThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder documentEditorThemeConfiguration(DocumentEditorThemeConfiguration documentEditorThemeConfiguration) {
            this.documentEditorThemeConfiguration = documentEditorThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder documentThemeConfiguration(DocumentThemeConfiguration documentThemeConfiguration) {
            this.documentThemeConfiguration = documentThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder annotationEditingConfiguration(AnnotationEditingConfiguration annotationEditingConfiguration) {
            this.annotationEditingConfiguration = annotationEditingConfiguration;
            return this;
        }

        @NonNull
        public Builder annotationRenderConfiguration(AnnotationRenderConfiguration annotationRenderConfiguration) {
            this.annotationRenderConfiguration = annotationRenderConfiguration;
            return this;
        }

        @NonNull
        public Builder passwordViewThemeConfiguration(PasswordViewThemeConfiguration passwordViewThemeConfiguration) {
            this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
            return this;
        }

        @NonNull
        public Builder annotationToolbarThemeConfiguration(AnnotationToolbarThemeConfiguration annotationToolbarThemeConfiguration) {
            this.annotationToolbarThemeConfiguration = annotationToolbarThemeConfiguration;
            return this;
        }

        @NonNull
        public PSPDFActivityConfiguration build() {
            // The constructor arguments are positional and must stay in the declared order of the
            // abstract getters. Many neighbours are booleans, so swapping two of them still
            // compiles and silently changes behaviour. Document-level settings go into the nested
            // PSPDFConfiguration, while activity-level ones are passed directly. shareEnabled
            // feeds both textSharingEnabled and the activity's share flag. Each call builds a
            // fresh PSPDFConfiguration from the current builder state.
            return new AutoParcel_PSPDFActivityConfiguration(
                    new PSPDFConfiguration.Builder(license)
                            .scrollMode(scrollMode)
                            .scrollDirection(scrollDirection)
                            .fitMode(fitMode)
                            .backgroundColor(backgroundColor)
                            .loadingProgressDrawable(loadingProgressDrawable)
                            .memoryCacheSize(memoryCacheSize)
                            .diskCacheSize(diskCacheSize)

                            // Themes.
                            .invertColors(invertColors)
                            .toGrayscale(toGrayscale)
                            .annotationEditingConfiguration(annotationEditingConfiguration)
                            .annotationRenderConfiguration(annotationRenderConfiguration)
                            .annotationToolbarThemeConfiguration(annotationToolbarThemeConfiguration)
                            .passwordViewThemeConfiguration(passwordViewThemeConfiguration)
                            .documentThemeConfiguration(documentThemeConfiguration)

                            // Other settings.
                            .loggingEnabled(loggingEnabled)
                            .autosaveEnabled(autosaveEnabled)
                            .startZoomScale(startZoomScale)
                            .maxZoomScale(maxZoomScale)
                            .zoomOutBounce(zoomOutBounce)
                            .textSelectionEnabled(textSelectionEnabled)
                            .textSharingEnabled(shareEnabled)
                            .pagePadding(pagePadding)
                            .build(),

                    activityClass,
                    activityExtras,
                    activityTitle,
                    layoutRes,
                    immersiveModeEnabled,
                    pageNumberOverlayShown,
                    pageLabelsShown,
                    thumbnailBarShown,
                    thumbnailGridShown,
                    documentEditorEnabled,
                    searchEnabled,
                    searchType,
                    hudViewMode,

                    annotationListEnabled,
                    listedAnnotationTypes,
                    outlineEnabled,
                    shareEnabled,

                    // Page to start the view on.
                    pageIndex,

                    // Themes.
                    actionBarIconsThemeConfiguration,
                    inlineSearchThemeConfiguration,
                    modularSearchThemeConfiguration,

                    // Lists themes,
                    outlineThemeConfiguration,
                    thumbnailBarThemeConfiguration,
                    thumbnailGridThemeConfiguration,
                    documentEditorThemeConfiguration
            );
        }
    }

    /**
     * Holds the document-level settings assembled in Builder.build(), including the license,
     * scrolling, caching, zoom and theme options.
     */
    @NonNull public abstract PSPDFConfiguration getConfiguration();

    /**
     * Name of the activity that should be started with this {@link PSPDFActivityConfiguration}.
     * This is {@link PSPDFActivity} or a subclass of it.
     */
    @Nullable public abstract String getActivityClass();

    /**
     * Extras passed to the activity.
     */
    @Nullable public abstract Bundle getActivityExtras();

    /**
     * Activity title.
     */
    @Nullable public abstract String getActivityTitle();

    /**
     * Layout resource of the activity.
     */
    @LayoutRes public abstract int getLayout();

    /**
     * Controls whether status and navigation bar should be autohidden in the document view.
     */
    public abstract boolean isImmersiveMode();

    /**
     * Controls whether page number, is shown while scrolling or not.
     */
    public abstract boolean isShowPageNumberOverlay();

    /**
     * Controls whether page labels are visible or not.
     */
    public abstract boolean isShowPageLabels();

    /**
     * Controls whether the thumbnail bar is accessible to the user (and can be shown).
     */
    public abstract boolean isThumbnailBarEnabled();

    /**
     * Controls whether the thumbnail grid is accessible to the user (and can be shown).
     */
    public abstract boolean isThumbnailGridEnabled();

    /**
     * Controls whether the document editor is accessible to the user (and can be opened).
     */
    public abstract boolean isDocumentEditorEnabled();

    /**
     * Controls whether search is allowed by the user or not.
     */
    public abstract boolean isSearchEnabled();

    /**
     * Search type, either {@link #SEARCH_INLINE} or {@link #SEARCH_MODULAR}.
     */
    public abstract int getSearchType();

    /**
     * Controls the HUD View Mode.
     */
    @NonNull public abstract HUDViewMode getHudViewMode();

    /**
     * Controls whether annotation list is allowed to be opened by the user or not.
     */
    public abstract boolean isAnnotationListEnabled();

    /**
     * Controls which annotation types are listed in the annotation list.
     */
    public abstract EnumSet<AnnotationType> getListedAnnotationTypes();

    /**
     * Controls whether the outline is allowed to be opened by the user or not.
     */
    public abstract boolean isOutlineEnabled();

    /**
     * Controls whether the share menu button is allowed to be opened by the user or not.
     */
    public abstract boolean isShareEnabled();

    /**
     * Page to start the view on.
     */
    public abstract int page();


    /**
     * Action bar icon theme configuration.
     */
    @Nullable public abstract ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration();


    ///////////////////////////////////////////////////////////////////////////
    // Search UI configuration.
    ///////////////////////////////////////////////////////////////////////////

    @Nullable public abstract InlineSearchThemeConfiguration getInlineSearchThemeConfiguration();

    /**
     * Built from the builder's modularSearchThemeConfiguration and null when none was set. The
     * same holds for the inline search getter above.
     */
    @Nullable public abstract ModularSearchThemeConfiguration getModularSearchThemeConfiguration();


    ///////////////////////////////////////////////////////////////////////////
    // Secondary screen configuration.
    ///////////////////////////////////////////////////////////////////////////

    @Nullable public abstract OutlineThemeConfiguration getOutlineThemeConfiguration();

    /**
     * Like the other theme getters, this returns null unless the matching builder setter was
     * called with a non-null value.
     */
    @Nullable public abstract ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration();

    @Nullable public abstract ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration();

    @Nullable public abstract DocumentEditorThemeConfiguration getDocumentEditorThemeConfiguration();
}
