package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Pool of render bitmaps, so that pages rendered again and again reuse the same memory.
 */
public final class SdkSettings {

    private static final int MAX_POOLED = 12;

    private final List<Bitmap> pool = new ArrayList<>();

    /** A cleared ARGB_8888 bitmap of the given size, from the pool when one fits. */
    @NonNull
    public synchronized Bitmap obtainBitmap(int width, int height) {
        for (int i = 0; i < pool.size(); i++) {
            Bitmap bitmap = pool.get(i);
            if (bitmap.getWidth() == width && bitmap.getHeight() == height
                    && bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                pool.remove(i);
                bitmap.eraseColor(0);
                return bitmap;
            }
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Hands a bitmap back; the caller must not use it afterwards. */
    public synchronized void recycleBitmap(@Nullable Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || pool.contains(bitmap)) {
            return;
        }
        if (pool.size() >= MAX_POOLED) {
            pool.remove(0).recycle();
        }
        pool.add(bitmap);
    }
}
