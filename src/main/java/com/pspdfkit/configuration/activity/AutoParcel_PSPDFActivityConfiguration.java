/*
 * Holds one immutable set of settings for a PDF viewing activity and implements the abstract
 * PSPDFActivityConfiguration by storing every value in a final field. The public-facing
 * constructor rejects null for the three required values, and each accessor simply returns its
 * field. equals and hashCode compare all 26 values in declaration order, so two configurations
 * built from equal inputs are interchangeable as map keys. For Android Parcelable support,
 * writeToParcel writes every field with Parcel.writeValue in a fixed order. The private Parcel
 * constructor reads them back in that same order and delegates to the main constructor, so the
 * null checks also run when a configuration is restored from a parcel.
 */
package com.pspdfkit.configuration.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.DocumentEditorThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.ModularSearchThemeConfiguration;
import com.pspdfkit.configuration.theming.OutlineThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailBarThemeConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridThemeConfiguration;

import java.util.EnumSet;

/**
 * Final and package-private, so code outside this package obtains instances through
 * PSPDFActivityConfiguration rather than by naming this class.
 */
final class AutoParcel_PSPDFActivityConfiguration extends PSPDFActivityConfiguration {

    /**
     * Required: the constructor throws if it is null, so getConfiguration, equals and hashCode can
     * dereference it without a check.
     */
    private final com.pspdfkit.configuration.PSPDFConfiguration configuration;
    /**
     * Optional, along with the extras and title that follow; a null here is kept as null and
     * treated as equal only to another null in equals.
     */
    private final String activityClass;
    private final Bundle activityExtras;
    private final String activityTitle;
    /**
     * A layout resource id, stored and compared as a plain int with no check that the id exists.
     */
    private final int layout;
    private final boolean immersiveMode;
    private final boolean showPageNumberOverlay;
    private final boolean showPageLabels;
    private final boolean thumbnailBarEnabled;
    private final boolean thumbnailGridEnabled;
    private final boolean documentEditorEnabled;
    private final boolean searchEnabled;
    /**
     * Compared and hashed by raw int value; no range check is made here, so any int passes through
     * unchanged.
     */
    private final int searchType;
    /**
     * Required like configuration; the constructor rejects null, so equals and hashCode call
     * methods on it directly.
     */
    private final HUDViewMode hudViewMode;
    private final boolean annotationListEnabled;
    /**
     * Required, and stored by reference without a copy, so a caller that later changes the set
     * also changes what this object returns, compares and hashes.
     */
    private final EnumSet<AnnotationType> listedAnnotationTypes;
    private final boolean outlineEnabled;
    private final boolean shareEnabled;
    /**
     * Stored as given with no bounds check; a negative value is accepted and parcelled unchanged.
     */
    private final int page;
    /**
     * All seven theme configurations are optional; any of them may be null, and equals, hashCode
     * and toString each handle that case.
     */
    private final ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
    private final InlineSearchThemeConfiguration inlineSearchThemeConfiguration;
    private final ModularSearchThemeConfiguration modularSearchThemeConfiguration;
    private final OutlineThemeConfiguration outlineThemeConfiguration;
    private final ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration;
    private final ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration;
    private final DocumentEditorThemeConfiguration documentEditorThemeConfiguration;

    /**
     * Checks the required arguments interleaved with the assignments in declaration order; a
     * failing check throws before the constructor returns, so no partly built instance escapes.
     * For example, a null hudViewMode throws NullPointerException with the message "Null
     * getHudViewMode" after the earlier fields have already been assigned.
     */
    AutoParcel_PSPDFActivityConfiguration(
            PSPDFConfiguration configuration,
            String activityClass,
            Bundle activityExtras,
            String activityTitle,
            int layout,
            boolean immersiveMode,
            boolean showPageNumberOverlay,
            boolean showPageLabels,
            boolean thumbnailBarEnabled,
            boolean thumbnailGridEnabled,
            boolean documentEditorEnabled,
            boolean searchEnabled,
            int searchType,
            HUDViewMode hudViewMode,
            boolean annotationListEnabled,
            EnumSet<AnnotationType> listedAnnotationTypes,
            boolean outlineEnabled,
            boolean shareEnabled,
            int page,
            ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration,
            InlineSearchThemeConfiguration inlineSearchThemeConfiguration,
            ModularSearchThemeConfiguration modularSearchThemeConfiguration,
            OutlineThemeConfiguration outlineThemeConfiguration,
            ThumbnailBarThemeConfiguration thumbnailBarThemeConfiguration,
            ThumbnailGridThemeConfiguration thumbnailGridThemeConfiguration,
            DocumentEditorThemeConfiguration documentEditorThemeConfiguration) {
        // The exception message names the accessor rather than the parameter, which makes it easy
        // to see which getter's non-null contract was broken.
        if (configuration == null) {
            throw new NullPointerException("Null getConfiguration");
        }
        this.configuration = configuration;
        this.activityClass = activityClass;
        this.activityExtras = activityExtras;
        this.activityTitle = activityTitle;
        this.layout = layout;
        this.immersiveMode = immersiveMode;
        this.showPageNumberOverlay = showPageNumberOverlay;
        this.showPageLabels = showPageLabels;
        this.thumbnailBarEnabled = thumbnailBarEnabled;
        this.thumbnailGridEnabled = thumbnailGridEnabled;
        this.documentEditorEnabled = documentEditorEnabled;
        this.searchEnabled = searchEnabled;
        this.searchType = searchType;
        if (hudViewMode == null) {
            throw new NullPointerException("Null getHudViewMode");
        }
        this.hudViewMode = hudViewMode;
        this.annotationListEnabled = annotationListEnabled;
        // An empty EnumSet passes this check; only null is rejected.
        if (listedAnnotationTypes == null) {
            throw new NullPointerException("Null getListedAnnotationTypes");
        }
        this.listedAnnotationTypes = listedAnnotationTypes;
        this.outlineEnabled = outlineEnabled;
        this.shareEnabled = shareEnabled;
        this.page = page;
        this.actionBarIconsThemeConfiguration = actionBarIconsThemeConfiguration;
        this.inlineSearchThemeConfiguration = inlineSearchThemeConfiguration;
        this.modularSearchThemeConfiguration = modularSearchThemeConfiguration;
        this.outlineThemeConfiguration = outlineThemeConfiguration;
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration;
        this.thumbnailGridThemeConfiguration = thumbnailGridThemeConfiguration;
        this.documentEditorThemeConfiguration = documentEditorThemeConfiguration;
    }

    /**
     * Never returns null, because the constructor refuses a null configuration.
     */
    @Override
    @NonNull
    public PSPDFConfiguration getConfiguration() {
        return configuration;
    }

    @Override
    @Nullable
    public String getActivityClass() {
        return activityClass;
    }

    @Override
    @Nullable
    public Bundle getActivityExtras() {
        return activityExtras;
    }

    @Override
    @Nullable
    public String getActivityTitle() {
        return activityTitle;
    }

    /**
     * Returns the stored resource id exactly as given to the constructor.
     */
    @LayoutRes
    @Override
    public int getLayout() {
        return layout;
    }

    @Override
    public boolean isImmersiveMode() {
        return immersiveMode;
    }

    @Override
    public boolean isShowPageNumberOverlay() {
        return showPageNumberOverlay;
    }

    @Override
    public boolean isShowPageLabels() {
        return showPageLabels;
    }

    @Override
    public boolean isThumbnailBarEnabled() {
        return thumbnailBarEnabled;
    }

    @Override
    public boolean isThumbnailGridEnabled() {
        return thumbnailGridEnabled;
    }

    @Override
    public boolean isDocumentEditorEnabled() {
        return documentEditorEnabled;
    }

    @Override
    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    @Override
    public int getSearchType() {
        return searchType;
    }

    @NonNull
    @Override
    public HUDViewMode getHudViewMode() {
        return hudViewMode;
    }

    @Override
    public boolean isAnnotationListEnabled() {
        return annotationListEnabled;
    }

    /**
     * Returns the stored set itself, not a copy, so changes a caller makes to it show up in later
     * equals and hashCode results.
     */
    @Override
    public EnumSet<AnnotationType> getListedAnnotationTypes() {
        return listedAnnotationTypes;
    }

    @Override
    public boolean isOutlineEnabled() {
        return outlineEnabled;
    }

    @Override
    public boolean isShareEnabled() {
        return shareEnabled;
    }

    /**
     * Unlike the other accessors this one has no get or is prefix; toString and equals use the
     * same page name for it.
     */
    @Override
    public int page() {
        return page;
    }

    /**
     * May return null, because the constructor accepts null for every theme configuration.
     */
    @Nullable
    @Override
    public ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration() {
        return actionBarIconsThemeConfiguration;
    }

    @Nullable
    @Override
    public InlineSearchThemeConfiguration getInlineSearchThemeConfiguration() {
        return inlineSearchThemeConfiguration;
    }

    @Nullable
    @Override
    public ModularSearchThemeConfiguration getModularSearchThemeConfiguration() {
        return modularSearchThemeConfiguration;
    }

    @Nullable
    @Override
    public OutlineThemeConfiguration getOutlineThemeConfiguration() {
        return outlineThemeConfiguration;
    }

    @Nullable
    @Override
    public ThumbnailBarThemeConfiguration getThumbnailBarThemeConfiguration() {
        return thumbnailBarThemeConfiguration;
    }

    @Nullable
    @Override
    public ThumbnailGridThemeConfiguration getThumbnailGridThemeConfiguration() {
        return thumbnailGridThemeConfiguration;
    }

    @Nullable
    @Override
    public DocumentEditorThemeConfiguration getDocumentEditorThemeConfiguration() {
        return documentEditorThemeConfiguration;
    }

    /**
     * Lists every field under its accessor's name in declaration order; nested objects and the
     * Bundle print through their own toString, and null fields print as "null".
     */
    @Override
    public String toString() {
        return "PSPDFActivityConfiguration{"
                + "getConfiguration=" + configuration + ", "
                + "getActivityClass=" + activityClass + ", "
                + "getActivityExtras=" + activityExtras + ", "
                + "getActivityTitle=" + activityTitle + ", "
                + "getLayout=" + layout + ", "
                + "isImmersiveMode=" + immersiveMode + ", "
                + "isShowPageNumberOverlay=" + showPageNumberOverlay + ", "
                + "isShowPageLabels=" + showPageLabels + ", "
                + "isThumbnailBarEnabled=" + thumbnailBarEnabled + ", "
                + "isThumbnailGridEnabled=" + thumbnailGridEnabled + ", "
                + "isDocumentEditorEnabled=" + documentEditorEnabled + ", "
                + "isSearchEnabled=" + searchEnabled + ", "
                + "getSearchType=" + searchType + ", "
                + "getHudViewMode=" + hudViewMode + ", "
                + "isAnnotationListEnabled=" + annotationListEnabled + ", "
                + "getListedAnnotationTypes=" + listedAnnotationTypes + ", "
                + "isOutlineEnabled=" + outlineEnabled + ", "
                + "isShareEnabled=" + shareEnabled + ", "
                + "page=" + page + ", "
                + "getActionBarIconsThemeConfiguration=" + actionBarIconsThemeConfiguration + ", "
                + "getInlineSearchThemeConfiguration=" + inlineSearchThemeConfiguration + ", "
                + "getModularSearchThemeConfiguration=" + modularSearchThemeConfiguration + ", "
                + "getOutlineThemeConfiguration=" + outlineThemeConfiguration + ", "
                + "getThumbnailBarThemeConfiguration=" + thumbnailBarThemeConfiguration + ", "
                + "getThumbnailGridThemeConfiguration=" + thumbnailGridThemeConfiguration + ", "
                + "getDocumentEditorThemeConfiguration=" + documentEditorThemeConfiguration
                + "}";
    }

    /**
     * Accepts any PSPDFActivityConfiguration, not only this class, and reads the other side
     * through its accessors, so it can compare against any implementation of the abstract type.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // instanceof is false for null, so equals(null) falls through and returns false.
        if (o instanceof PSPDFActivityConfiguration) {
            PSPDFActivityConfiguration that = (PSPDFActivityConfiguration) o;
            // The clauses short-circuit in declaration order, so the first differing field ends
            // the comparison. Nullable fields use the null-aware form, while the three required
            // fields call equals directly because the constructor guarantees they are set.
            return (this.configuration.equals(that.getConfiguration()))
                    && (this.activityClass == null ? that.getActivityClass() == null : this.activityClass.equals(that.getActivityClass()))
                    && (this.activityExtras == null ? that.getActivityExtras() == null : this.activityExtras.equals(that.getActivityExtras()))
                    && (this.activityTitle == null ? that.getActivityTitle() == null : this.activityTitle.equals(that.getActivityTitle()))
                    && (this.layout == that.getLayout())
                    && (this.immersiveMode == that.isImmersiveMode())
                    && (this.showPageNumberOverlay == that.isShowPageNumberOverlay())
                    && (this.showPageLabels == that.isShowPageLabels())
                    && (this.thumbnailBarEnabled == that.isThumbnailBarEnabled())
                    && (this.thumbnailGridEnabled == that.isThumbnailGridEnabled())
                    && (this.documentEditorEnabled == that.isDocumentEditorEnabled())
                    && (this.searchEnabled == that.isSearchEnabled())
                    && (this.searchType == that.getSearchType())
                    && (this.hudViewMode.equals(that.getHudViewMode()))
                    && (this.annotationListEnabled == that.isAnnotationListEnabled())
                    && (this.listedAnnotationTypes.equals(that.getListedAnnotationTypes()))
                    && (this.outlineEnabled == that.isOutlineEnabled())
                    && (this.shareEnabled == that.isShareEnabled())
                    && (this.page == that.page())
                    && (this.actionBarIconsThemeConfiguration == null ? that.getActionBarIconsThemeConfiguration() == null : this.actionBarIconsThemeConfiguration.equals(that.getActionBarIconsThemeConfiguration()))
                    && (this.inlineSearchThemeConfiguration == null ? that.getInlineSearchThemeConfiguration() == null : this.inlineSearchThemeConfiguration.equals(that.getInlineSearchThemeConfiguration()))
                    && (this.modularSearchThemeConfiguration == null ? that.getModularSearchThemeConfiguration() == null : this.modularSearchThemeConfiguration.equals(that.getModularSearchThemeConfiguration()))
                    && (this.outlineThemeConfiguration == null ? that.getOutlineThemeConfiguration() == null : this.outlineThemeConfiguration.equals(that.getOutlineThemeConfiguration()))
                    && (this.thumbnailBarThemeConfiguration == null ? that.getThumbnailBarThemeConfiguration() == null : this.thumbnailBarThemeConfiguration.equals(that.getThumbnailBarThemeConfiguration()))
                    && (this.thumbnailGridThemeConfiguration == null ? that.getThumbnailGridThemeConfiguration() == null : this.thumbnailGridThemeConfiguration.equals(that.getThumbnailGridThemeConfiguration()))
                    && (this.documentEditorThemeConfiguration == null ? that.getDocumentEditorThemeConfiguration() == null : this.documentEditorThemeConfiguration.equals(that.getDocumentEditorThemeConfiguration()));
        }
        // Reached for null and for any object that is not a PSPDFActivityConfiguration.
        return false;
    }

    /**
     * Folds the fields into h in the same order equals compares them: multiply by 1000003, then
     * XOR in the next field's hash. Overflow wraps silently, which does no harm for a hash. For
     * example, with configuration.hashCode() equal to 0, h is 1000003 after the first step; the
     * next multiplication gives 1000006000009, which wraps to -721379959 as an int.
     */
    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= this.configuration.hashCode();
        h *= 1000003;
        // A null optional field contributes 0, matching equals, where two nulls count as equal.
        h ^= (this.activityClass == null) ? 0 : this.activityClass.hashCode();
        h *= 1000003;
        h ^= (this.activityExtras == null) ? 0 : this.activityExtras.hashCode();
        h *= 1000003;
        h ^= (this.activityTitle == null) ? 0 : this.activityTitle.hashCode();
        h *= 1000003;
        // Int fields are XORed in directly, as their own hash.
        h ^= this.layout;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so each flag
        // hashes the same as its boxed form.
        h ^= this.immersiveMode ? 1231 : 1237;
        h *= 1000003;
        h ^= this.showPageNumberOverlay ? 1231 : 1237;
        h *= 1000003;
        h ^= this.showPageLabels ? 1231 : 1237;
        h *= 1000003;
        h ^= this.thumbnailBarEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.thumbnailGridEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.documentEditorEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.searchEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.searchType;
        h *= 1000003;
        h ^= this.hudViewMode.hashCode();
        h *= 1000003;
        h ^= this.annotationListEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.listedAnnotationTypes.hashCode();
        h *= 1000003;
        h ^= this.outlineEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.shareEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.page;
        h *= 1000003;
        h ^= (this.actionBarIconsThemeConfiguration == null) ? 0 : this.actionBarIconsThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.inlineSearchThemeConfiguration == null) ? 0 : this.inlineSearchThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.modularSearchThemeConfiguration == null) ? 0 : this.modularSearchThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.outlineThemeConfiguration == null) ? 0 : this.outlineThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.thumbnailBarThemeConfiguration == null) ? 0 : this.thumbnailBarThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.thumbnailGridThemeConfiguration == null) ? 0 : this.thumbnailGridThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.documentEditorThemeConfiguration == null) ? 0 : this.documentEditorThemeConfiguration.hashCode();
        return h;
    }

    /**
     * Passed to every readValue call so that Parcelable and Serializable classes from this package
     * can be loaded when unparcelling. It is computed once because it is static.
     */
    private static final ClassLoader CLASS_LOADER = AutoParcel_PSPDFActivityConfiguration.class.getClassLoader();

    /**
     * The static creator that the Android Parcelable mechanism looks up to rebuild instances;
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<AutoParcel_PSPDFActivityConfiguration> CREATOR = new Parcelable.Creator<AutoParcel_PSPDFActivityConfiguration>() {
        @Override
        public AutoParcel_PSPDFActivityConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_PSPDFActivityConfiguration(in);
        }

        @Override
        public AutoParcel_PSPDFActivityConfiguration[] newArray(int size) {
            return new AutoParcel_PSPDFActivityConfiguration[size];
        }
    };

    /**
     * Must read exactly the sequence writeToParcel writes, because each readValue consumes the
     * next tagged value. Reordering either method would feed values into the wrong parameters,
     * causing a ClassCastException or silently swapped settings. The boxed Integer and Boolean
     * casts are unboxed into the int and boolean parameters; writeToParcel always writes these as
     * non-null boxed values, so the unboxing succeeds for parcels this class wrote. The EnumSet
     * cast is unchecked, so the element type is not verified at runtime.
     */
    private AutoParcel_PSPDFActivityConfiguration(Parcel in) {
        this(
                (PSPDFConfiguration) in.readValue(CLASS_LOADER),
                (String) in.readValue(CLASS_LOADER),
                (Bundle) in.readValue(CLASS_LOADER),
                (String) in.readValue(CLASS_LOADER),
                (Integer) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Integer) in.readValue(CLASS_LOADER),
                (HUDViewMode) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (EnumSet<AnnotationType>) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Boolean) in.readValue(CLASS_LOADER),
                (Integer) in.readValue(CLASS_LOADER),
                (ActionBarIconsThemeConfiguration) in.readValue(CLASS_LOADER),
                (InlineSearchThemeConfiguration) in.readValue(CLASS_LOADER),
                (ModularSearchThemeConfiguration) in.readValue(CLASS_LOADER),
                (OutlineThemeConfiguration) in.readValue(CLASS_LOADER),
                (ThumbnailBarThemeConfiguration) in.readValue(CLASS_LOADER),
                (ThumbnailGridThemeConfiguration) in.readValue(CLASS_LOADER),
                (DocumentEditorThemeConfiguration) in.readValue(CLASS_LOADER)
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each writeValue call writes a type tag before the value, which is what lets the reading
        // side use a single generic readValue per field. Primitive fields are boxed automatically,
        // and null optional fields are written as a null tag that reads back as null. A value of a
        // type Parcel.writeValue cannot marshal makes it throw a RuntimeException.
        dest.writeValue(configuration);
        dest.writeValue(activityClass);
        dest.writeValue(activityExtras);
        dest.writeValue(activityTitle);
        dest.writeValue(layout);
        dest.writeValue(immersiveMode);
        dest.writeValue(showPageNumberOverlay);
        dest.writeValue(showPageLabels);
        dest.writeValue(thumbnailBarEnabled);
        dest.writeValue(thumbnailGridEnabled);
        dest.writeValue(documentEditorEnabled);
        dest.writeValue(searchEnabled);
        dest.writeValue(searchType);
        dest.writeValue(hudViewMode);
        dest.writeValue(annotationListEnabled);
        // The EnumSet is written through writeValue's Serializable path, so its elements must be
        // serializable enum constants.
        dest.writeValue(listedAnnotationTypes);
        dest.writeValue(outlineEnabled);
        dest.writeValue(shareEnabled);
        dest.writeValue(page);
        dest.writeValue(actionBarIconsThemeConfiguration);
        dest.writeValue(inlineSearchThemeConfiguration);
        dest.writeValue(modularSearchThemeConfiguration);
        dest.writeValue(outlineThemeConfiguration);
        dest.writeValue(thumbnailBarThemeConfiguration);
        dest.writeValue(thumbnailGridThemeConfiguration);
        dest.writeValue(documentEditorThemeConfiguration);
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors for this parcelled object.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
