/*
 * Declares the per-page annotation operations of one annotation source: reading all annotations or
 * those of given types, adding, removing, saving and dropping its cache. CppProxy implements them
 * by forwarding each call, with a native handle, to native code. The handle is set once and freed
 * once, by destroy() or by finalize(), behind an atomic flag. Every forwarding method asserts that
 * the proxy has not been destroyed. That check runs only when JVM assertions are enabled.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AnnotationProvider
{
    @NonNull
    public abstract ArrayList<Annotation> getAnnotationsForPage(long pageNumber);

    @NonNull
    public abstract ArrayList<Annotation> getAnnotationsWithTypesForPage(long pageNumber,
                                                                         @NonNull ArrayList<AnnotationType> types);
    public abstract void addAnnotations(@NonNull ArrayList<Annotation> annotations);

    public abstract void removeAnnotations(@NonNull ArrayList<Annotation> annotations);

    public abstract void saveAnnotations();

    public abstract void releaseAnnotationsCache();

    public static final class CppProxy extends AnnotationProvider
    {
        /**
         * Native handle given as the first argument to each native method; it is never zero.
         */
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // Rejecting zero here means no native method is ever called with a zero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // Only the first of any number of destroy() calls sees false and frees the native
            // object, even when an explicit call and finalize() race.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            // Frees the native object at collection if destroy() was never called.
            destroy();
            super.finalize();
        }
        @NonNull
        public ArrayList<Annotation> getAnnotationsForPage(long pageNumber)
        {
            // Use after destroy() is caught only with assertions enabled.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnnotationsForPage(this.nativeRef, pageNumber);
        }
        private native ArrayList<Annotation> native_getAnnotationsForPage(long _nativeRef, long pageNumber);

        @NonNull
        public ArrayList<Annotation> getAnnotationsWithTypesForPage(long pageNumber, @NonNull ArrayList<AnnotationType> types)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnnotationsWithTypesForPage(this.nativeRef, pageNumber, types);
        }
        private native ArrayList<Annotation> native_getAnnotationsWithTypesForPage(long _nativeRef, long pageNumber, @NonNull ArrayList<AnnotationType> types);

        public void addAnnotations(@NonNull ArrayList<Annotation> annotations)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_addAnnotations(this.nativeRef, annotations);
        }
        private native void native_addAnnotations(long _nativeRef, @NonNull ArrayList<Annotation> annotations);

        public void removeAnnotations(@NonNull ArrayList<Annotation> annotations)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_removeAnnotations(this.nativeRef, annotations);
        }
        private native void native_removeAnnotations(long _nativeRef, @NonNull ArrayList<Annotation> annotations);

        public void saveAnnotations()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_saveAnnotations(this.nativeRef);
        }
        private native void native_saveAnnotations(long _nativeRef);

        public void releaseAnnotationsCache()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Forwards to native code with no local state change, so the proxy stays usable
            // afterwards.
            native_releaseAnnotationsCache(this.nativeRef);
        }
        private native void native_releaseAnnotationsCache(long _nativeRef);

        private native void nativeDestroy(long _nativeRef);
    }
}
