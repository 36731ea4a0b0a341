/*
 * Represents one document page backed by native code. CppProxy forwards rendering, page-info,
 * text-parser and text-rect lookups to the native page named by its handle. Each forwarding method
 * asserts that the proxy is not destroyed, but that check only runs when Java assertions are
 * enabled, so callers must not use a proxy after destroy. close is forwarded as its own native
 * call and does not set the destroyed flag. Only destroy releases the handle, and finalize also
 * calls it.
 */
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class Page {
    /**
     * Fills buffer from the source region that starts at srcX, srcY and spans srcWidth by
     * srcHeight, using the options in pageRenderingConfig. All of these arguments reach native
     * code unchanged.
     */
    public abstract void renderPage(@NonNull Bitmap buffer, int srcX, int srcY, int srcWidth, int srcHeight, @NonNull PageRenderingConfig pageRenderingConfig);

    public abstract @NonNull PageInfo getPageInfo();

    public abstract @NonNull TextParser getTextParser();

    /**
     * May return null, so callers must handle that case. pdfPoint and reach are passed to native
     * code unchanged.
     */
    public abstract @Nullable RectF getTextRect(@NonNull PointF pdfPoint, float reach);

    public abstract void close();

    public static final class CppProxy extends Page {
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
            // The atomic swap means repeated or concurrent destroy calls release the native page
            // only once.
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

        @Override
        public @NonNull TextParser getTextParser() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTextParser(this.nativeRef);
        }

        private native @NonNull TextParser native_getTextParser(long _nativeRef);

        @Override
        public @NonNull PageInfo getPageInfo() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getPageInfo(this.nativeRef);
        }

        private native @NonNull PageInfo native_getPageInfo(long _nativeRef);

        @Override
        public @Nullable RectF getTextRect(@NonNull PointF pdfPoint,
                float reach) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getTextRect(this.nativeRef, pdfPoint, reach);
        }

        private native @Nullable RectF native_getTextRect(long _nativeRef, @NonNull PointF pdfPoint,
                float reach);

        @Override
        public void renderPage(@NonNull Bitmap buffer, int srcX, int srcY, int srcWidth, int srcHeight,
                @NonNull PageRenderingConfig pageRenderingConfig) {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_renderPage(this.nativeRef, buffer, srcX, srcY, srcWidth, srcHeight,
                    pageRenderingConfig);
        }

        private native void native_renderPage(long _nativeRef, @NonNull Bitmap buffer, int srcX,
                int srcY, int srcWidth, int srcHeight, @NonNull PageRenderingConfig pageRenderingConfig);

        @Override
        public void close() {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_close(this.nativeRef);
        }

        private native void native_close(long _nativeRef);
    }
}
