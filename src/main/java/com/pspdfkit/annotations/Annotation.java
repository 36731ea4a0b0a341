package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.GlobalState;
import com.pspdfkit.framework.InternalDocument;

import java.util.Date;
import java.util.concurrent.Callable;

import rx.Observable;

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
            if (!boundingBox.equals(new RectF())) {
                found.setBoundingBox(boundingBox);
            }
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

    /** Keeps the subclass's own properties from the document's annotation when it is detached. */
    void keepProperties(@NonNull com.pspdfkit.framework.jni.Annotation source) {
    }

    /** Detaches the annotation; it keeps its current properties. */
    public void removeFromDocument() {
        if (nativeAnnotation != null) {
            boundingBox = nativeAnnotation.getBoundingBoxInPage();
            contents = nativeAnnotation.getContents();
            color = nativeAnnotation.getColor();
            createdDate = nativeAnnotation.getCreated();
            creator = nativeAnnotation.getCreator();
            keepProperties(nativeAnnotation);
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

    @Nullable
    public String getName() {
        return nativeAnnotation != null ? nativeAnnotation.getName() : null;
    }

    @Nullable
    public String getSubject() {
        return nativeAnnotation != null ? nativeAnnotation.getSubject() : null;
    }

    /**
     * Called before the bounding box moves from oldBox to newBox, so that content placed in page
     * coordinates (such as ink lines) can follow it.
     */
    public void updateTransformationProperties(@NonNull RectF newBox, @NonNull RectF oldBox) {
    }

    /** Draws the annotation so that its bounding box fills the bitmap; emits the bitmap. */
    @NonNull
    public Observable<Bitmap> renderToBitmapAsync(@NonNull final Bitmap bitmap) {
        return Observable.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                RectF box = getBoundingBox();
                Matrix matrix = new Matrix();
                // PDF y grows upward, bitmap y downward.
                matrix.setRectToRect(new RectF(box.left, -box.top, box.right, -box.bottom),
                        new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), Matrix.ScaleToFit.FILL);
                matrix.preScale(1, -1);
                bitmap.eraseColor(Color.TRANSPARENT);
                drawAppearance(new Canvas(bitmap), matrix);
                return bitmap;
            }
        });
    }

    /** Draws the annotation with the PDF-to-canvas matrix: its box in its colour. */
    void drawAppearance(@NonNull Canvas canvas, @NonNull Matrix pdfToCanvas) {
        RectF box = new RectF(getBoundingBox());
        pdfToCanvas.mapRect(box);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawRect(box, paint);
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
