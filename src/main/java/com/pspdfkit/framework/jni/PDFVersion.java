/*
 * Holds an immutable major/minor version pair as bytes, storing both values exactly as passed in.
 */
package com.pspdfkit.framework.jni;

public final class PDFVersion {
    final byte mMajorVersion;

    final byte mMinorVersion;

    public PDFVersion(byte mMajorVersion, byte mMinorVersion) {
        this.mMajorVersion = mMajorVersion;
        this.mMinorVersion = mMinorVersion;
    }

    public final byte getMajorVersion() {
        return mMajorVersion;
    }

    public final byte getMinorVersion() {
        return mMinorVersion;
    }

    @Override
    public String toString() {
        // For the bytes 1 and 7 this gives PDFVersion{mMajorVersion=1,mMinorVersion=7}, with no
        // space after the comma.
        return "PDFVersion{"
                + "mMajorVersion=" + mMajorVersion
                + "," + "mMinorVersion=" + mMinorVersion
                + "}";
    }
}
