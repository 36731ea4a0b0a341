/*
 * Adds note behaviour to annotations. create builds a note through a Document and sets its icon,
 * while CppProxy forwards open-state and icon-name calls to a native object by its handle. destroy
 * and finalize share the proxy's destroyed flag, so the native object is released once. Each
 * accessor asserts that this release has not happened yet.
 */
package com.pspdfkit.framework.jni;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class NoteAnnotationExt {
    public abstract boolean isOpen();
    public abstract @NonNull String getIconName();
    public abstract void setIconName(@Nullable String iconName);

    /**
     * Builds a NOTE annotation through the document, passing null as the fourth argument along
     * with the given contents. It then sets the icon on the returned annotation, passing a null
     * iconName on unchanged.
     */
    public static @NonNull Annotation create(@NonNull Document document, int pageIndex, @NonNull RectF boundingBox,
            @NonNull String contents, @Nullable String iconName) {
        Annotation note = document.createAnnotation(AnnotationType.NOTE, pageIndex, boundingBox, null, contents);
        note.setIconName(iconName);
        return note;
    }

    public static final class CppProxy extends NoteAnnotationExt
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
            // getAndSet returns the old flag, so only the first call reaches nativeDestroy,
            // whether that call comes from code or from finalize.
            boolean destroyed = this.destroyed.getAndSet(true);
            if (!destroyed) nativeDestroy(this.nativeRef);
        }
        protected void finalize() throws Throwable
        {
            destroy();
            super.finalize();
        }

        @Override
        public boolean isOpen()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_isOpen(this.nativeRef);
        }
        private native boolean native_isOpen(long _nativeRef);

        @Override
        public @NonNull String getIconName()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getIconName(this.nativeRef);
        }
        private native @NonNull String native_getIconName(long _nativeRef);

        @Override
        public void setIconName(@Nullable String iconName)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // iconName is passed to native code as given, null included.
            native_setIconName(this.nativeRef, iconName);
        }
        private native void native_setIconName(long _nativeRef, @Nullable String iconName);
    }
}
