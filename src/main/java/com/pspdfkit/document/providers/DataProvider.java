package com.pspdfkit.document.providers;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A source of PDF data other than a file, such as memory. The viewer parcels it into its intent.
 */
public interface DataProvider extends Parcelable {

    /**
     * Reads {@code size} bytes starting at {@code offset}. The returned array may be longer than
     * {@code size}; only its first {@code size} bytes count.
     */
    @NonNull
    byte[] read(long size, long offset);

    long getSize();

    /** Identifies the data, so that a second provider of the same data shares cached pages. */
    @NonNull
    String getUid();

    @Nullable
    String getTitle();

    /** The data is no longer needed. */
    void release();
}
