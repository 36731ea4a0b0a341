/*
 * Holds a freehand drawing as strokes of PDF points plus a line width. The strokes live only in
 * this object's list: updateTransformationProperties moves them with the box, drawAppearance draws
 * them, and only prepareForSave writes them to the document's annotation. The line width follows
 * the base pattern of using the document's annotation while attached and the local field
 * otherwise.
 */
package com.pspdfkit.annotations;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/** Freehand drawing on the page. */
public class InkAnnotation extends Annotation {

    private float lineWidth = 1;
    @NonNull private List<List<PointF>> lines = new ArrayList<>();

    public InkAnnotation(int pageNumber) {
        super(pageNumber);
    }

    public InkAnnotation(@NonNull com.pspdfkit.framework.jni.Annotation nativeAnnotation) {
        super(nativeAnnotation);
        // The strokes are copied out of the document's annotation only here; later changes go to
        // this list until prepareForSave.
        lines = nativeAnnotation.getLines();
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    /** In PDF points. */
    public float getLineWidth() {
        return nativeAnnotation != null ? nativeAnnotation.getLineWidth() : lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setLineWidth(lineWidth);
        } else {
            this.lineWidth = lineWidth;
        }
    }

    /** The strokes, each a list of points in PDF coordinates. */
    @NonNull
    public List<List<PointF>> getLines() {
        // Returns the stored list itself, so a caller's changes to it show up in drawing and
        // saving.
        return lines;
    }

    /** Sets the strokes; the bounding box becomes the box around them, widened by the line width. */
    public void setLines(@NonNull List<List<PointF>> lines) {
        // Only the outer list is copied; the point lists and points stay shared with the caller.
        this.lines = new ArrayList<>(lines);
        RectF box = null;
        for (List<PointF> line : lines) {
            for (PointF point : line) {
                if (box == null) {
                    box = new RectF(point.x, point.y, point.x, point.y);
                } else {
                    // PDF y grows upward, so top keeps the largest y and bottom the smallest.
                    box.set(Math.min(box.left, point.x), Math.max(box.top, point.y), Math.max(box.right, point.x), Math.min(box.bottom, point.y));
                }
            }
        }
        if (box != null) {
            // Uses the current line width, so set the width before the lines. Example: points
            // (10,20) and (30,5) with width 4 give the box (8, 22, 32, 3). With no points at all,
            // the bounding box is left unchanged.
            float half = getLineWidth() / 2;
            setBoundingBox(new RectF(box.left - half, box.top + half, box.right + half, box.bottom - half));
        }
    }

    /** The lines are scaled and moved with the box. */
    @Override
    public void updateTransformationProperties(@NonNull RectF newBox, @NonNull RectF oldBox) {
        Matrix matrix = new Matrix();
        // Top and bottom are swapped so that each rect is sorted for the Matrix. Example: an old
        // box (0,10,10,0) and a new box (0,20,20,0) scale by 2, moving the point (5,5) to (10,10).
        matrix.setRectToRect(new RectF(oldBox.left, oldBox.bottom, oldBox.right, oldBox.top),
                new RectF(newBox.left, newBox.bottom, newBox.right, newBox.top), Matrix.ScaleToFit.FILL);
        List<List<PointF>> moved = new ArrayList<>(lines.size());
        for (List<PointF> line : lines) {
            List<PointF> movedLine = new ArrayList<>(line.size());
            for (PointF point : line) {
                float[] xy = {point.x, point.y};
                matrix.mapPoints(xy);
                movedLine.add(new PointF(xy[0], xy[1]));
            }
            moved.add(movedLine);
        }
        lines = moved;
    }

    @Override
    void drawAppearance(@NonNull Canvas canvas, @NonNull Matrix pdfToCanvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // mapRadius scales the PDF width by the matrix, so strokes keep their size relative to the
        // page.
        paint.setStrokeWidth(pdfToCanvas.mapRadius(getLineWidth()));
        for (List<PointF> line : lines) {
            Path path = new Path();
            for (int i = 0; i < line.size(); i++) {
                float[] xy = {line.get(i).x, line.get(i).y};
                pdfToCanvas.mapPoints(xy);
                if (i == 0) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    @Override
    void applyProperties(@NonNull com.pspdfkit.framework.jni.Annotation target) {
        target.setLineWidth(lineWidth);
    }

    @Override
    void keepProperties(@NonNull com.pspdfkit.framework.jni.Annotation source) {
        lineWidth = source.getLineWidth();
    }

    /** The strokes go to the document's annotation. */
    @Override
    public void prepareForSave() {
        // Goes through editable(), so it needs the editing licence when attached and always marks
        // the annotation modified. When detached, the lines stay local.
        com.pspdfkit.framework.jni.Annotation target = editable();
        if (target != null) {
            target.setLines(lines);
        }
    }
}
