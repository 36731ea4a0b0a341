package com.pspdfkit.document.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.pspdfkit.framework.PDFLog;
import com.pspdfkit.framework.DigestUtils;

/**
 * DataProvider implementation that stores PDF data in memory.
 * <p>
 * <p>Please keep in mind that when working with memory data providers your app may encounter
 * out of memory situations and your code should be written accordingly.
 * <p>
 * <p>If you are going to view a PDF from the memory cache in a PDF Activity - keep in mind that the
 * data is <em>not</em> valid after process death.</p>
 */
public class MemoryDataProvider implements Parcelable, DataProvider {
    // Holds the data of parcelled providers until they are restored, keyed by their uid.
    private static ArrayMap<String, byte[]> pendingData = new ArrayMap<>();
    public static final Creator<MemoryDataProvider> CREATOR = new Creator<MemoryDataProvider>() {
        @Override
        public final MemoryDataProvider createFromParcel(Parcel source) {
            return new MemoryDataProvider(source);
        }

        @Override
        public final MemoryDataProvider[] newArray(int size) {
            return new MemoryDataProvider[size];
        }
    };
    @Nullable
    private String uid = null;
    @NonNull
    private byte[] readBuffer = new byte[8192];
    @NonNull
    private byte[] pdfData;

    /**
     * Creates new data provider instance using the given PDF data.
     * <p>
     * <p>The provided byte array reference will be kept by this data provider and no copy of the data will be made.
     * Make sure to not modify the byte array once this data provider is created in order to avoid undefined behaviour
     * when reading through the data provider.</p>
     *
     * @param data The PDF data which this data provider represents. This byte array must not be <code>null</code>.
     */
    public MemoryDataProvider(@NonNull byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("PDF data must not be null!");
        }
        this.pdfData = data;
    }

    /**
     * Internal constructor used by CREATOR. Falls back to empty data if the uid stored in the parcel
     * has no pending data.
     */
    protected MemoryDataProvider(Parcel in) {
        String uid = in.readString();
        // The entry is removed once restored, so each written parcel restores its data only once.
        // After process death the static map is empty and the else branch runs.
        if (pendingData.containsKey(uid)) {
            pdfData = pendingData.get(uid);
            pendingData.remove(uid);
        } else {
            PDFLog.logError(Log.ERROR, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
            pdfData = new byte[0];
        }
    }

    @Override
    @NonNull
    public byte[] read(long length, long offset) {
        // The buffer only grows, to the largest length requested so far. The same array is
        // returned on every call, so only its first length bytes belong to this read.
        if (length > readBuffer.length) {
            readBuffer = new byte[(int) length];
        }
        System.arraycopy(pdfData, (int) offset, readBuffer, 0, (int) length);
        return readBuffer;
    }

    @Override
    public long getSize() {
        return pdfData.length;
    }

    @NonNull
    @Override
    public String getUid() {
        // The digest is computed once and cached. release() does not clear it, so the uid keeps
        // describing the original data.
        if (uid == null) {
            uid = DigestUtils.digest(pdfData);
        }
        return uid;
    }

    @Nullable
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void release() {
        pdfData = new byte[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String uid = getUid();
        // The bytes go into the static map instead of the parcel, and only the uid is written.
        // Writing the same data twice stores one entry under the same uid.
        pendingData.put(uid, pdfData);
        dest.writeString(uid);
    }
}
