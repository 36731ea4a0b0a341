/*
 * Wraps a single packed background color in an immutable value that can be written to and restored
 * from an Android Parcel, with equals and hashCode based on that one int.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.support.annotation.ColorInt;

final class AutoParcel_DocumentEditorThemeConfiguration extends DocumentEditorThemeConfiguration {

    private final int backgroundColor;

    AutoParcel_DocumentEditorThemeConfiguration(
            @ColorInt int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    @ColorInt
    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String toString() {
        // With backgroundColor -1 (opaque white, 0xFFFFFFFF) this yields
        // DocumentEditorThemeConfiguration{backgroundColor=-1}.
        return "DocumentEditorThemeConfiguration{"
                + "backgroundColor=" + backgroundColor
                + "}";
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof DocumentEditorThemeConfiguration) {
            DocumentEditorThemeConfiguration that = (DocumentEditorThemeConfiguration) object;
            // Any DocumentEditorThemeConfiguration reporting the same color through its getter
            // counts as equal.
            return (this.backgroundColor == that.getBackgroundColor());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // With one field the hash is (1 * 1000003) ^ backgroundColor. For backgroundColor 1 that
        // is 1000003 ^ 1 = 1000002, because XOR with 1 clears the odd low bit.
        int h = 1;
        h *= 1000003;
        h ^= this.backgroundColor;
        return h;
    }

    private static final ClassLoader classLoader = AutoParcel_DocumentEditorThemeConfiguration.class.getClassLoader();

    /**
     * Android Parcelable {@link Creator} for AutoParcel_DocumentEditorThemeConfiguration.
     */
    public static final Creator<AutoParcel_DocumentEditorThemeConfiguration> CREATOR
            = new Creator<AutoParcel_DocumentEditorThemeConfiguration>() {

        @Override
        public AutoParcel_DocumentEditorThemeConfiguration createFromParcel(Parcel in) {
            return new AutoParcel_DocumentEditorThemeConfiguration(in);
        }

        @Override
        public AutoParcel_DocumentEditorThemeConfiguration[] newArray(int size) {
            return new AutoParcel_DocumentEditorThemeConfiguration[size];
        }
    };

	@Override
    public int describeContents() {
        return 0;
    }

    private AutoParcel_DocumentEditorThemeConfiguration(Parcel in) {
        // Reads the one value writeToParcel wrote, casting to Integer and unboxing it; a null or
        // non-Integer entry throws.
        this(
                ((Integer) in.readValue(classLoader)).intValue());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(backgroundColor);
    }

}
