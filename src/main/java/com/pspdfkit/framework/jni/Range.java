package com.pspdfkit.framework.jni;

/** A run of characters as the core reports it. */
public final class Range {
    final int mPosition;
    final int mLength;

    public Range(int position, int length) {
        this.mPosition = position;
        this.mLength = length;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getLength() {
        return mLength;
    }
}
