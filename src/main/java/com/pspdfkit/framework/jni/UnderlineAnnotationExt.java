/*
 * Wraps a native underline annotation in a CppProxy that carries a non-zero native handle and
 * forwards each accessor to a matching private native method. The native object is freed at most
 * once, by destroy() or by finalization. Accessors assert the proxy has not yet been destroyed.
 * The static create makes new annotations through Document and hands back an Annotation, not this
 * type.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Definition of a C++ class that is accessible through JNI. */
public abstract class UnderlineAnnotationExt {

    public static final class CppProxy extends UnderlineAnnotationExt
    {
        /**
         * Passed first to every native call; final, so it cannot be swapped after construction.
         */
        private final long nativeRef;
        /**
         * Guards destroy(); getAndSet makes sure only one call frees the native object.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused up front, so no live proxy lacks a native object.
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

        @Nullable
        @Override
        public ArrayList<RectF> getRects()
        {
            // Evaluated only when assertions are enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getRects(this.nativeRef);
        }
        private native ArrayList<RectF> native_getRects(long _nativeRef);

        @Override
        public void setRects(@NonNull ArrayList<RectF> rects)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setRects(this.nativeRef, rects);
        }
        private native void native_setRects(long _nativeRef, ArrayList<RectF> rects);

        @NonNull
        @Override
        public String getHighlightedText()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getHighlightedText(this.nativeRef);
        }
        private native String native_getHighlightedText(long _nativeRef);
    }

    @Nullable
    public abstract ArrayList<RectF> getRects();

    public abstract void setRects(@NonNull ArrayList<RectF> rects);

    @NonNull
    public abstract String getHighlightedText();

    @NonNull
    public static Annotation create(@NonNull Document document, int nativePageIndex, @NonNull ArrayList<RectF> rects) {
        // Requests an UNDERLINE annotation on the given page with these rects; the two nulls are
        // passed through unchanged.
        return document.createAnnotation(AnnotationType.UNDERLINE, nativePageIndex, null, rects, null);
    }
}
