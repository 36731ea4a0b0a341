package com.pspdfkit.document;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.jni.DateUtilities;

import java.util.Calendar;
import java.util.HashMap;

import auto.parcel.AutoParcel;

/**
 * This class is used to describe the metadata contained within a {@link PSPDFDocument}.
 */
@AutoParcel
public abstract class PSPDFDocumentMetadata implements Parcelable {
    /** The document title. */
    public static final String PDF_METADATA_TITLE = "Title";

    /** The name of the person who created the document. */
    public static final String PDF_METADATA_AUTHOR = "Author";

    /**
     * The subject of the document.
     * For example, the subject of an exposition would be the topic of the exposition.
     */
    public static final String PDF_METADATA_SUBJECT = "Subject";

    /** Keywords associated with the document. */
    public static final String PDF_METADATA_KEYWORDS = "Keywords";

    /**
     * If the document was converted to PDF from another format, the name of the conforming product
     * that created the original document from which it was converted.
     */
    public static final String PDF_METADATA_CREATOR = "Creator";

    /** If the document was converted to PDF from another format, the name of the conforming product that converted it to PDF. */
    public static final String PDF_METADATA_PRODUCER = "Producer";

    /** The date and time the document was created, in human-readable form. */
    public static final String PDF_METADATA_CREATION_DATE = "CreationDate";

    /** The date and time the document was most recently modified, in human-readable form. */
    public static final String PDF_METADATA_MODIFICATION_DATE = "ModDate";

    /** Helper method for converting a PDF date string to a regular Java {@link Calendar} object. */
    @Nullable
    public static Calendar pdfDateToDate(@NonNull String pdfDate) {
        // Returns null for a null input even though the parameter is marked @NonNull.
        if(pdfDate == null) { return null; }
        // Calendar.getInstance() uses the default time zone and locale. Only the instant is taken
        // from the parsed PDF date.
        Calendar result = Calendar.getInstance();
        result.setTime(DateUtilities.stringToPdfDate(pdfDate));
        return result;
    }

    /** Helper method for converting a {@link Calendar} object to a PDF date string. */
    @Nullable
    public static String dateToPdfDate(@Nullable Calendar date) {
        // Null in, null out. Only the calendar's instant is passed on, not its time zone.
        return date == null ? null : DateUtilities.pdfDateToString(date.getTime());
    }

    /**
     * Returns the {@link #PDF_METADATA_TITLE} metadata stored in this object if available or null otherwise.
     */
    @Nullable
    public String getTitle() {
        // A missing key gives null from the map lookup, which is the documented result when the
        // title is absent.
        return getMetadata().get(PDF_METADATA_TITLE);
    }

    /**
     * Returns the {@link #PDF_METADATA_AUTHOR} metadata stored in this object if available or null otherwise.
     */
    @Nullable
    public String getAuthor() {
        return getMetadata().get(PDF_METADATA_AUTHOR);
    }

    /**
     * Returns the {@link #PDF_METADATA_SUBJECT} metadata stored in this object if available or null otherwise.
     */
    @Nullable
    public String getSubject() {
        return getMetadata().get(PDF_METADATA_SUBJECT);
    }

    /**
     * Returns the {@link #PDF_METADATA_KEYWORDS} metadata stored in this object if available or null otherwise.
     */
    @Nullable
    public String getKeywords() {
        return getMetadata().get(PDF_METADATA_KEYWORDS);
    }

    /**
     * Returns the {@link #PDF_METADATA_CREATOR} metadata stored in this object if available or null otherwise.
     */
    @Nullable
    public String getCreator() {
        return getMetadata().get(PDF_METADATA_CREATOR);
    }

    /**
     * Returns the {@link #PDF_METADATA_PRODUCER} metadata stored in this object if available or null otherwise.
     */
    @Nullable
    public String getProducer() {
        return getMetadata().get(PDF_METADATA_PRODUCER);
    }

    /**
     * Returns the {@link #PDF_METADATA_CREATION_DATE} metadata stored in this object if available or null otherwise.
     * <br><b>NOTE:</b> The date can be parsed using {@link #pdfDateToDate(String)}.
     */
    @Nullable
    public String getCreationDate() {
        // Returns the raw PDF date string. Use pdfDateToDate(String) to turn it into a Calendar.
        return getMetadata().get(PDF_METADATA_CREATION_DATE);
    }

    /**
     * Returns the {@link #PDF_METADATA_MODIFICATION_DATE} metadata stored in this object if available or null otherwise.
     * <br><b>NOTE:</b> The date can be parsed using {@link #pdfDateToDate(String)}.
     */
    @Nullable
    public String getModificationDate() {
        return getMetadata().get(PDF_METADATA_MODIFICATION_DATE);
    }

    /** Returns all metadata entries, keyed by their metadata name. */
    @NonNull
    public abstract HashMap<String, String> getMetadata();

    /**
     * Creates a new {@link PSPDFDocumentMetadata} with the given data.
     */
    @NonNull
    public static PSPDFDocumentMetadata create(@NonNull HashMap<String, String> metadata) {
        // Prevent nulls.
        if (metadata == null) {
            // A null map is replaced with an empty one, so getMetadata() never returns null and
            // the named getters return null instead of throwing.
            metadata = new HashMap<>();
        }
        return new AutoParcel_PSPDFDocumentMetadata(metadata);
    }
}
