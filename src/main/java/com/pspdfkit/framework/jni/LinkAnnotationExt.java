/*
 * Exposes a link annotation's action as raw bytes read from native code. CppProxy holds a native
 * handle, forwards each call with it, and frees the native object at most once, through either
 * destroy or finalization.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LinkAnnotationExt {
    public abstract @Nullable byte[] getActionFlatbuffer();

    public static final class CppProxy extends LinkAnnotationExt
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Rejecting a zero handle here means every forwarded call gets a nonzero one. The
         * constructor is private, so no other Java class can build a proxy.
         */
        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public @Nullable byte[] getActionFlatbuffer()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The result may be null, so callers must check it before reading the bytes.
            return native_getActionFlatbuffer(this.nativeRef);
        }
        private native @Nullable byte[] native_getActionFlatbuffer(long _nativeRef);
    }
}
