/*
 * Declares the annotation operations a document exposes: listing providers, reading annotations
 * for a page (all, filtered by type, or a single one by number), adding, removing and saving.
 * CppProxy is the implementation that forwards each call to native code, passing the handle it
 * received at construction as the first argument. That handle is shared by every method and
 * released once, by destroy() or by finalize() at garbage collection. After that release no other
 * method may be called on the proxy.
 */
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AnnotationManager
{

    @NonNull
    public abstract ArrayList<AnnotationProvider> getAnnotationsProviders();

    @NonNull
    public abstract ArrayList<Annotation> getAnnotationsForPage(long pageNumber);

    @NonNull
    public abstract ArrayList<Annotation> getAnnotationsWithTypesForPage(long pageNumber, @NonNull ArrayList<AnnotationType> types);

    @Nullable
    public abstract Annotation getAnnotation(long pageNumber, int annotationNumber);

    public abstract void addAnnotations(@NonNull ArrayList<Annotation> annotations);

    public abstract void removeAnnotations(@NonNull ArrayList<Annotation> annotations);

    public abstract void saveAnnotations();

    public static final class CppProxy extends AnnotationManager
    {
        /**
         * Native handle passed to every native method; the constructor guarantees it is never
         * zero.
         */
        private final long nativeRef;
        /**
         * Set once by destroy() and read by every forwarding method's assertion, so it records
         * whether the native object has already been released.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        /**
         * Private, so no Java code outside this class can create a proxy.
         */
        private CppProxy(long nativeRef)
        {
            // A zero handle is rejected at once, so later native calls never receive zero.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
        }

        public void destroy()
        {
            // getAndSet returns the old value atomically, so only the first caller sees false and
            // releases the handle. For example, an explicit destroy() followed later by finalize()
            // frees the native object once, and the second call does nothing.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }

        protected void finalize() throws Throwable
        {
            // Releases the native object when the proxy is collected without an explicit
            // destroy(); if destroy() already ran, the flag makes this call do nothing.
            destroy();
            super.finalize();
        }

        @NonNull
        public ArrayList<AnnotationProvider> getAnnotationsProviders()
        {
            // The check runs only when the JVM has assertions enabled, so callers must not use the
            // proxy after destroy().
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getAnnotationsProviders(this.nativeRef);
        }
        private native ArrayList<AnnotationProvider> native_getAnnotationsProviders(long _nativeRef);

        @NonNull
        public ArrayList<Annotation> getAnnotationsForPage(long pageNumber)
        {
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

        @Nullable
        public Annotation getAnnotation(long pageNumber, int annotationNumber)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // May return null, as the @Nullable result states.
            return native_getAnnotation(this.nativeRef, pageNumber, annotationNumber);
        }
        private native Annotation native_getAnnotation(long _nativeRef, long pageNumber, int annotationNumber);

        public void addAnnotations(@NonNull ArrayList<Annotation> annotations)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // The list is handed to native code as is; removeAnnotations and saveAnnotations below
            // forward the same way.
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

        private native void nativeDestroy(long _nativeRef);
    }
}
