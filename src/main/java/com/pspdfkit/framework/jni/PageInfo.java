package com.pspdfkit.framework.jni;

/** A page's size in PDF points, as shown (its rotation applied), and the rotation in degrees. */
public final class PageInfo {
    final float mWidth;
    final float mHeight;
    final int mRotation;

    public PageInfo(float width, float height, int rotation) {
        this.mWidth = width;
        this.mHeight = height;
        this.mRotation = rotation;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public int getRotation() {
        return mRotation;
    }
}
