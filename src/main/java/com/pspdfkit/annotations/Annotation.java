package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.InternalDocument;

import java.util.Date;

/**
 * An annotation on a page of a document. Once attached to a document (read from it, or added
 * through its {@link AnnotationProvider}) its properties are those of the document's own
 * annotation, and changing them needs a licence that allows annotation editing. A new annotation
 * keeps its properties until it is added. Rects are in PDF coordinates.
 */
public abstract class Annotation {

    private final int pageNumber;
    @Nullable private InternalDocument document;
    private int objectNumber = Integer.MIN_VALUE;
    @Nullable com.pspdfkit.framework.jni.Annotation nativeAnnotation;
    private boolean modified;

    // Properties of an annotation that is not attached.
    @NonNull private RectF boundingBox = new RectF();
    @Nullable private String contents;
    @ColorInt private int color;
    @Nullable private Date createdDate;
    @Nullable private String creator;

    protected Annotation(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    protected Annotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        this.nativeAnnotation = nativeAnnotation;
        this.pageNumber = nativeAnnotation.getPageIndex();
    }

    @NonNull
    public abstract AnnotationType getType();

    public int getPageNumber() {
        return pageNumber;
    }

    /** Identifies the annotation within its document; Integer.MIN_VALUE until it is attached. */
    public int getObjectNumber() {
        return objectNumber;
    }

    public boolean isAttached() {
        return document != null;
    }

    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }

    /** Called before the document is saved; changes already live in the document's annotation. */
    public void prepareForSave() {
    }

    /**
     * Binds the annotation to the document's annotation with this object number; properties set
     * while it was not attached are carried over.
     */
    public void attachToDocument(@NonNull InternalDocument document, int objectNumber) {
        com.pspdfkit.framework.jni.Annotation found = document.nativeDocument.getAnnotationManager().getAnnotation(pageNumber, objectNumber);
        if (found == null) {
            throw new IllegalArgumentException("No annotation " + objectNumber + " on page " + pageNumber);
        }
        boolean isNew = nativeAnnotation == null;
        this.document = document;
        this.objectNumber = objectNumber;
        this.nativeAnnotation = found;
        if (isNew) {
            if (color != 0) {
                found.setColor(color);
            }
            if (creator != null) {
                found.setCreator(creator);
            }
            if (createdDate != null) {
                found.setCreated(createdDate);
            }
            if (contents != null) {
                found.setContents(contents);
            }
            applyProperties(found);
        }
    }

    /** Carries the subclass's own properties over to the document's annotation when it is added. */
    void applyProperties(@NonNull com.pspdfkit.framework.jni.Annotation target) {
    }

    /** Detaches the annotation; it keeps its current properties. */
    public void removeFromDocument() {
        if (nativeAnnotation != null) {
            boundingBox = nativeAnnotation.getBoundingBoxInPage();
            contents = nativeAnnotation.getContents();
            color = nativeAnnotation.getColor();
            createdDate = nativeAnnotation.getCreated();
            creator = nativeAnnotation.getCreator();
        }
        document = null;
        nativeAnnotation = null;
        objectNumber = Integer.MIN_VALUE;
    }

    /** The annotation to write to, once the licence allows it; null while not attached. */
    @Nullable
    com.pspdfkit.framework.jni.Annotation editable() {
        if (nativeAnnotation != null && !GlobalState.getCache().isAnnotationEditingAllowed()) {
            throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
        }
        modified = true;
        return nativeAnnotation;
    }

    @NonNull
    public RectF getBoundingBox() {
        return nativeAnnotation != null ? nativeAnnotation.getBoundingBoxInPage() : new RectF(boundingBox);
    }

    public void setBoundingBox(@NonNull RectF boundingBox) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setBoundingBox(boundingBox);
        } else {
            this.boundingBox = new RectF(boundingBox);
        }
    }

    @Nullable
    public String getContents() {
        return nativeAnnotation != null ? nativeAnnotation.getContents() : contents;
    }

    public void setContents(@Nullable String contents) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setContents(contents);
        } else {
            this.contents = contents;
        }
    }

    @ColorInt
    public int getColor() {
        return nativeAnnotation != null ? nativeAnnotation.getColor() : color;
    }

    public void setColor(@ColorInt int color) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setColor(color);
        } else {
            this.color = color;
        }
    }

    @Nullable
    public Date getCreatedDate() {
        return nativeAnnotation != null ? nativeAnnotation.getCreated() : createdDate;
    }

    public void setCreatedDate(@Nullable Date createdDate) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setCreated(createdDate);
        } else {
            this.createdDate = createdDate;
        }
    }

    @Nullable
    public String getCreator() {
        return nativeAnnotation != null ? nativeAnnotation.getCreator() : creator;
    }

    public void setCreator(@Nullable String creator) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setCreator(creator);
        } else {
            this.creator = creator;
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{page=" + pageNumber + ", object=" + objectNumber + "}";
    }
}
