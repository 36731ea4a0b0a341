package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Process-wide services of the core: the licence check and the cache of rendered pages.
 */
public final class PSPDFKitNative {

    private PSPDFKitNative() {
    }

    /** Whether the core accepts the licence key for the application with this package name. */
    public static boolean checkLicense(@NonNull String packageName, @Nullable String licenseKey) {
        return pdfcore.CoreLicense.check(packageName, licenseKey);
    }

    public static void initCache(int maxBytes) {
        pdfcore.CoreCache.INSTANCE.init(maxBytes);
    }

    public static void clearCache() {
        pdfcore.CoreCache.INSTANCE.clear();
    }

    public static void removeFromCacheWithPrefix(@NonNull String prefix) {
        pdfcore.CoreCache.INSTANCE.removeWithPrefix(prefix);
    }

    public static boolean cacheContains(@NonNull String key) {
        return pdfcore.CoreCache.INSTANCE.contains(key);
    }

    /** Copies the cached page into the bitmap, which must have the cached size. */
    public static boolean getFromCache(@NonNull String key, @NonNull Bitmap bitmap) {
        return pdfcore.CoreCache.INSTANCE.get(key, bitmap);
    }

    public static void putToCache(@NonNull String key, @NonNull Bitmap bitmap) {
        pdfcore.CoreCache.INSTANCE.put(key, bitmap);
    }
}
