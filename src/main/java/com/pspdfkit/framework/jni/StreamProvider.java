/*
 * Wraps a native stream provider and exposes a document provider, which may be null, and a
 * non-null stream path. Both are read through native methods keyed by the stored handle. destroy()
 * or finalization frees the native object once, and each accessor asserts it is still live.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

/** Definition of a C++ class that is accessible through JNI. */
public abstract class StreamProvider {

    public static final class CppProxy extends StreamProvider
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            // getAndSet lets only the first destroy() free the native object; later calls and the
            // finalizer skip it.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        @Nullable
        public DocumentProvider getDocumentProvider()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // May return null, as the abstract declaration allows.
            return native_getDocumentProvider(this.nativeRef);
        }
        private native DocumentProvider native_getDocumentProvider(long _nativeRef);
        @NonNull
        public String getStreamPath()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getStreamPath(this.nativeRef);
        }
        private native String native_getStreamPath(long _nativeRef);
    }

    @Nullable
    public abstract DocumentProvider getDocumentProvider();

    @NonNull
    public abstract String getStreamPath();

}
