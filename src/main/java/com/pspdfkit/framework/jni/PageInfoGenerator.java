/*
 * Offers one static native operation that returns a PageInfo derived from an input PageInfo and a
 * target rotation byte, and it needs no instance. CppProxy carries only the native handle's
 * lifecycle: a nonzero-handle check on construction and a once-only release shared by destroy and
 * finalize.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PageInfoGenerator {
    public static native @NonNull PageInfo pageInfoWithRotation(@NonNull PageInfo inputPageInfo, byte targetRotation);

    public static final class CppProxy extends PageInfoGenerator {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef) {
            if (nativeRef == 0) {
                throw new RuntimeException("nativeRef is zero");
            }
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);

        public void destroy() {
            // Only the first caller sees false here.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) {
                nativeDestroy(this.nativeRef);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        protected void finalize() throws Throwable {
            destroy();
            super.finalize();
        }
    }
}
