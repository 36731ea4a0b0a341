/*
 * Gives Java access to a native stream through a CppProxy that keeps a non-zero native handle and
 * forwards length, byte-data, string and file-URL requests to native methods with it. Instances
 * come from the static native create, which takes a StreamProvider. The proxy frees its native
 * object at most once, via destroy() or finalization. Each accessor asserts the proxy has not been
 * destroyed.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/** Definition of a C++ class that is accessible through JNI. */
public abstract class Stream {

    public static final class CppProxy extends Stream
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Zero is refused so that every native call below receives a handle to an existing
            // object.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // Only the caller that flips the flag from false reaches nativeDestroy, whether that
            // is user code or finalize().
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        public long getLength()
        {
            // The check runs only with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLength(this.nativeRef);
        }
        private native long native_getLength(long _nativeRef);

        @Nullable
        public byte[] getData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getData(this.nativeRef);
        }
        private native byte[] native_getData(long _nativeRef);

        @Nullable
        public String getString()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getString(this.nativeRef);
        }
        private native String native_getString(long _nativeRef);

        public String getFileUrl(String assetName, String UID, long page)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // assetName, UID and page go to native code unchanged, with no checks on the Java
            // side.
            return native_getFileUrl(this.nativeRef, assetName, UID, page);
        }
        private native String native_getFileUrl(long _nativeRef, String assetName, String UID, long page);
    }


    public abstract long getLength();

    @Nullable public abstract byte[] getData();

    @Nullable public abstract String getString();

    /**
     * Implemented natively with no Java body; it takes the provider and returns a Stream declared
     * non-null.
     */
    @NonNull public static native Stream create(@NonNull StreamProvider stream);

    @NonNull
    public abstract String getFileUrl(@NonNull String assetName, @NonNull String UID, long page);

}
