/*
 * Wraps one non-null String-to-String HashMap of document metadata. It gives that map out through
 * the getter and bases equals, hashCode and toString on the map's contents. The same map is
 * written to and read from a Parcel as a single value, so CREATOR can rebuild an instance.
 */
package com.pspdfkit.document;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Immutable Parcelable value type for document metadata, written like the generated theming classes.
 */
final class AutoParcel_PSPDFDocumentMetadata extends PSPDFDocumentMetadata {

    private final HashMap<String, String> metadata;

    AutoParcel_PSPDFDocumentMetadata(
            HashMap<String, String> metadata) {
        // Null is rejected here. This also covers the Parcel constructor: a parcel holding null
        // for the map fails with this NullPointerException.
        if (metadata == null) {
            throw new NullPointerException("Null metadata");
        }
        this.metadata = metadata;
    }

    @Override
    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public String toString() {
        return "PSPDFDocumentMetadata{"
                + "metadata=" + metadata
                + "}";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PSPDFDocumentMetadata) {
            PSPDFDocumentMetadata that = (PSPDFDocumentMetadata) o;
            // Uses HashMap.equals, so two instances are equal when they hold the same key-value
            // pairs, whatever the insertion order.
            return (this.metadata.equals(that.getMetadata()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // The result is 1000003 XORed with the map's content-based hash, so equal maps give equal
        // hashes.
        h ^= metadata.hashCode();
        return h;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel.writeValue writes a Map as a tagged map of keys and values. readValue then
        // returns it as a HashMap, which the Parcel constructor relies on for its cast.
        dest.writeValue(metadata);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AutoParcel_PSPDFDocumentMetadata> CREATOR
            = new Parcelable.Creator<AutoParcel_PSPDFDocumentMetadata>() {
        @Override
        public AutoParcel_PSPDFDocumentMetadata createFromParcel(Parcel in) {
            return new AutoParcel_PSPDFDocumentMetadata(in);
        }

        @Override
        public AutoParcel_PSPDFDocumentMetadata[] newArray(int size) {
            return new AutoParcel_PSPDFDocumentMetadata[size];
        }
    };

    @SuppressWarnings({"IntegerConstructorCall", "BooleanConstructorCall"})
    private AutoParcel_PSPDFDocumentMetadata(Parcel in) {
        // Unchecked cast: the key and value types are not verified when the map is read, only that
        // the object is a HashMap.
        this(
                (HashMap<String, String>) in.readValue(classLoader));
    }

    private static final ClassLoader classLoader = AutoParcel_PSPDFDocumentMetadata.class.getClassLoader();
}
