/*
 * Exposes a native text parser through a CppProxy that keeps a non-zero native handle and sends
 * each query to a private native method, handle first. The queries cover the full text and
 * substrings by location and length. They also cover the character count and rectangles for all
 * text, a range or an area. Others give the word or character index at a point and the text inside
 * one or several rectangles. destroy() frees the native object once, also from finalization, while
 * close() is a separate native call.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TextParser {

    public static final class CppProxy extends TextParser
    {
        /**
         * Handle that every native call here receives; it is set once in the constructor.
         */
        private final long nativeRef;
        /**
         * Set by destroy(); once true, the forwarding methods fail their assertion when assertions
         * are enabled.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        private native void nativeDestroy(long nativeRef);
        public void destroy()
        {
            boolean destroyed = this.destroyed.getAndSet(true);
            // Only the call that changes the flag from false frees the native object, so repeated
            // destroy() calls and a later finalize() have no further effect.
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }
        @NonNull
        public String text()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_text(this.nativeRef);
        }
        private native String native_text(long _nativeRef);
        @NonNull
        public String textForRange(int location, int length)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // location and length are not bounds-checked in Java before they reach native code.
            return native_textForRange(this.nativeRef, location, length);
        }
        private native String native_textForRange(long _nativeRef, int location, int length);
        public int count()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_count(this.nativeRef);
        }
        private native int native_count(long _nativeRef);
        @NonNull
        public TextRange textRects()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_textRects(this.nativeRef);
        }
        private native TextRange native_textRects(long _nativeRef);
        /**
         * Unlike textRects(), this may return null, and its tolerances are ints while the point
         * queries below take float tolerances.
         */
        @Nullable
        public TextRange textRectsForRange(int index, int length, int toleranceX, int toleranceY)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_textRectsForRange(this.nativeRef, index, length, toleranceX, toleranceY);
        }
        private native TextRange native_textRectsForRange(long _nativeRef, int index, int length, int toleranceX, int toleranceY);
        @NonNull
        public ArrayList<RectF> textRectsForRect(RectF rect, int toleranceX, int toleranceY)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_textRectsForRect(this.nativeRef, rect, toleranceX, toleranceY);
        }
        private native ArrayList<RectF> native_textRectsForRect(long _nativeRef, RectF rect, int toleranceX, int toleranceY);
        /**
         * wordAt may return null, whereas charIdxAt for the same point and tolerance returns a
         * plain int with no null case.
         */
        @Nullable
        public TextRange wordAt(float pointX, float pointY, float tolerance)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_wordAt(this.nativeRef, pointX, pointY, tolerance);
        }
        private native TextRange native_wordAt(long _nativeRef, float pointX, float pointY, float tolerance);
        public int charIdxAt(float pointX, float pointY, float tolerance)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_charIdxAt(this.nativeRef, pointX, pointY, tolerance);
        }
        private native int native_charIdxAt(long _nativeRef, float pointX, float pointY, float tolerance);
        @NonNull
        public String textBoundedByRect(RectF rect)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_textBoundedByRect(this.nativeRef, rect);
        }
        private native String native_textBoundedByRect(long _nativeRef, RectF rect);
        @NonNull
        public String textBoundedByRects(ArrayList<RectF> rect)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_textBoundedByRects(this.nativeRef, rect);
        }
        private native String native_textBoundedByRects(long _nativeRef, ArrayList<RectF> rect);
        /**
         * close() calls the native close but leaves the destroyed flag unchanged, so later calls
         * still pass the assertion and destroy() must still run to free the handle.
         */
        public void close()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_close(this.nativeRef);
        }
        private native void native_close(long _nativeRef);
    }

    @NonNull
    public abstract String text();

    @NonNull
    public abstract String textForRange(int location, int length);

    public abstract int count();

    @NonNull
    public abstract TextRange textRects();

    @Nullable
    public abstract TextRange textRectsForRange(int index, int length, int toleranceX, int toleranceY);

    @NonNull
    public abstract ArrayList<RectF> textRectsForRect(@NonNull RectF rect, int toleranceX, int toleranceY);

    @Nullable
    public abstract TextRange wordAt(float pointX, float pointY, float tolerance);

    public abstract int charIdxAt(float pointX, float pointY, float tolerance);

    @NonNull
    public abstract String textBoundedByRect(@NonNull RectF rect);

    @NonNull
    public abstract String textBoundedByRects(@NonNull ArrayList<RectF> rect);

    public abstract void close();

}
