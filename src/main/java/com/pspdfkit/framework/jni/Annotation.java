package com.pspdfkit.framework.jni;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An annotation as the core holds it. Rects are in PDF coordinates (origin at the bottom left of
 * the page). A property an annotation type does not have reads as null or 0.
 */
public abstract class Annotation {
    @NonNull public abstract AnnotationType getType();

    /** The number of the annotation's object in the PDF file; unique within the document. */
    public abstract int getObjNum();

    public abstract int getPageIndex();

    @NonNull public abstract RectF getBoundingBoxInPage();

    public abstract void setBoundingBox(@NonNull RectF boundingBox);

    @Nullable public abstract String getContents();

    public abstract void setContents(@Nullable String contents);

    public abstract int getColor();

    public abstract void setColor(int color);

    @Nullable public abstract Date getCreated();

    public abstract void setCreated(@Nullable Date created);

    @Nullable public abstract String getCreator();

    public abstract void setCreator(@Nullable String creator);

    /** The annotation's name (/NM) and subject (/Subj). */
    @Nullable public abstract String getName();

    @Nullable public abstract String getSubject();

    public abstract float getLineWidth();

    public abstract void setLineWidth(float lineWidth);

    /** The marked rects of a text markup annotation. */
    @NonNull public abstract ArrayList<RectF> getRects();

    public abstract void setRects(@NonNull ArrayList<RectF> rects);

    /** The strokes of an ink annotation, each a list of points. */
    @NonNull public abstract List<List<PointF>> getLines();

    public abstract void setLines(@NonNull List<List<PointF>> lines);

    /** The icon of a note annotation. */
    @Nullable public abstract String getIconName();

    public abstract void setIconName(@Nullable String iconName);

    /** The text colour of a free text annotation. */
    public abstract int getTextColor();

    public abstract void setTextColor(int color);

    public abstract float getTextSize();

    public abstract void setTextSize(float size);

    /** The action of a link annotation, as an fbs.Action flatbuffer. */
    @Nullable public abstract byte[] getActionFlatbuffer();
}
