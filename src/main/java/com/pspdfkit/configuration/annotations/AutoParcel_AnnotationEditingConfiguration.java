/*
 * Holds the final, read-only values of an annotation editing configuration and makes them
 * comparable and parcelable. The package-private constructor takes all eight settings in a fixed
 * order and stores them unchanged, apart from rejecting a null type list. The accessors return
 * those fields, and equals and hashCode both cover all eight. writeToParcel and the Parcel
 * constructor must handle the fields in the same sequence, and the public CREATOR rebuilds an
 * instance from a parcel.
 */
package com.pspdfkit.configuration.annotations;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;

import java.util.List;

final class AutoParcel_AnnotationEditingConfiguration extends AnnotationEditingConfiguration {

    /**
     * Each field is assigned once in the constructor; their order matches the constructor
     * parameters, equals, hashCode and the parcel layout.
     */
    private final boolean annotationEditingEnabled;
    private final List<AnnotationType> editableAnnotationTypes;
    private final String defaultCreatorName;
    private final int selectionBorderColor;
    private final int selectionScaleHandleColor;
    private final int selectionBorderWidth;
    private final int selectionPadding;
    private final boolean selectionResizeEnabled;

    AutoParcel_AnnotationEditingConfiguration(
            boolean annotationEditingEnabled,
            List<AnnotationType> editableAnnotationTypes,
            String defaultCreatorName,
            int selectionBorderColor,
            int selectionScaleHandleColor,
            int selectionBorderWidth,
            int selectionPadding,
            boolean selectionResizeEnabled) {
        this.annotationEditingEnabled = annotationEditingEnabled;
        // The type list may be empty but never null, because equals and hashCode call methods on
        // it without a null check.
        if (editableAnnotationTypes == null) {
            throw new NullPointerException("Null editableAnnotationTypes");
        }
        // The list reference is kept as passed, so later changes to that list object show through
        // getEditableAnnotationTypes.
        this.editableAnnotationTypes = editableAnnotationTypes;
        this.defaultCreatorName = defaultCreatorName;
        this.selectionBorderColor = selectionBorderColor;
        this.selectionScaleHandleColor = selectionScaleHandleColor;
        this.selectionBorderWidth = selectionBorderWidth;
        this.selectionPadding = selectionPadding;
        this.selectionResizeEnabled = selectionResizeEnabled;
    }

    @Override
    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    @NonNull
    @Override
    public List<AnnotationType> getEditableAnnotationTypes() {
        return editableAnnotationTypes;
    }

    @Nullable
    @Override
    public String getDefaultCreatorName() {
        return defaultCreatorName;
    }

    @ColorInt
    @Override
    public int getSelectionBorderColor() {
        return selectionBorderColor;
    }

    @ColorInt
    @Override
    public int getSelectionScaleHandleColor() {
        return selectionScaleHandleColor;
    }

    @Override
    public int getSelectionBorderWidth() {
        return selectionBorderWidth;
    }

    @Override
    public int getSelectionPadding() {
        return selectionPadding;
    }

    @Override
    public boolean getSelectionResizeEnabled() {
        return selectionResizeEnabled;
    }

    @Override
    public String toString() {
        return "AnnotationEditingConfiguration{"
            + "annotationEditingEnabled=" + annotationEditingEnabled
            + ", editableAnnotationTypes=" + editableAnnotationTypes
            + ", defaultCreatorName=" + defaultCreatorName
            + ", selectionBorderColor=" + selectionBorderColor
            + ", selectionScaleHandleColor=" + selectionScaleHandleColor
            + ", selectionBorderWidth=" + selectionBorderWidth
            + ", selectionPadding=" + selectionPadding
            + ", selectionResizeEnabled=" + selectionResizeEnabled
            + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any AnnotationEditingConfiguration can compare equal, not just this class, because the
        // other side is read only through its getters.
        if (o instanceof AnnotationEditingConfiguration) {
            AnnotationEditingConfiguration that = (AnnotationEditingConfiguration) o;
            // The creator name is the only field that may be null, so it is compared null-safely;
            // the list uses List.equals, which compares elements in order.
            return (this.annotationEditingEnabled == that.isAnnotationEditingEnabled())
                    && (this.editableAnnotationTypes.equals(that.getEditableAnnotationTypes()))
                    && ((this.defaultCreatorName == null) ? (that.getDefaultCreatorName() == null) : this.defaultCreatorName.equals(that.getDefaultCreatorName()))
                    && (this.selectionBorderColor == that.getSelectionBorderColor())
                    && (this.selectionScaleHandleColor == that.getSelectionScaleHandleColor())
                    && (this.selectionBorderWidth == that.getSelectionBorderWidth())
                    && (this.selectionPadding == that.getSelectionPadding())
                    && (this.selectionResizeEnabled == that.getSelectionResizeEnabled());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in one field; for example h starts at 1,
        // becomes 1000003, and XOR with 1231 for an enabled flag gives 1001100.
        int h = 1;
        h *= 1000003;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        h ^= annotationEditingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= editableAnnotationTypes.hashCode();
        h *= 1000003;
        h ^= (defaultCreatorName == null) ? 0 : this.defaultCreatorName.hashCode();
        h *= 1000003;
        h ^= selectionBorderColor;
        h *= 1000003;
        h ^= selectionScaleHandleColor;
        h *= 1000003;
        h ^= selectionBorderWidth;
        h *= 1000003;
        h ^= selectionPadding;
        h *= 1000003;
        h ^= selectionResizeEnabled ? 1231 : 1237;
        return h;
    }

    private AutoParcel_AnnotationEditingConfiguration(Parcel in) {
        // Values are read back in exactly the order writeToParcel wrote them; a mismatch would
        // make the casts or unboxing fail, and a null list here makes the main constructor throw.
        this(
                ((Boolean) in.readValue(CL)).booleanValue(),
                (List<AnnotationType>) in.readValue(CL),
                (String) in.readValue(CL),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ((Integer) in.readValue(CL)).intValue(),
                ((Boolean) in.readValue(CL)).booleanValue()
        );
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue boxes each primitive and records its type, so the Parcel constructor can read
        // every field with readValue.
        dest.writeValue(annotationEditingEnabled);
        dest.writeValue(editableAnnotationTypes);
        dest.writeValue(defaultCreatorName);
        dest.writeValue(selectionBorderColor);
        dest.writeValue(selectionScaleHandleColor);
        dest.writeValue(selectionBorderWidth);
        dest.writeValue(selectionPadding);
        dest.writeValue(selectionResizeEnabled);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this creator to rebuild instances when the parcel is unpacked; it delegates to
     * the private Parcel constructor.
     */
    public static final Parcelable.Creator<AutoParcel_AnnotationEditingConfiguration> CREATOR
            = new Parcelable.Creator<AutoParcel_AnnotationEditingConfiguration>() {
        @Override
        public AutoParcel_AnnotationEditingConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_AnnotationEditingConfiguration(in);
        }

        @Override
        public AutoParcel_AnnotationEditingConfiguration[] newArray(int size) {
            return new AutoParcel_AnnotationEditingConfiguration[size];
        }
    };

    /**
     * The Parcel constructor uses this class loader so readValue can resolve the classes of the
     * stored values. CL is initialized after CREATOR, but it is read only when createFromParcel
     * runs, after class initialization has finished.
     */
    private static final ClassLoader CL = AutoParcel_AnnotationEditingConfiguration.class.getClassLoader();

}
