/*
 * Maps points, rectangles and scalar lengths through an android Matrix or its inverse, changing
 * the passed objects in place. Point mapping goes through one shared two-float scratch array under
 * a lock, so callers on different threads take turns. The inverse helpers build and invert a fresh
 * Matrix on each call.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Methods to work with Android matrices.
 */
public final class MatrixUtils {

    /**
     * Shared by all point mappings, and only read or written inside synchronized(scratchCoords).
     */
    private static final float[] scratchCoords = new float[2];

    /**
     * Convenience method to avoid having to copy the PointF values to a new one beforehand.
     */
    public static void copyAndMapPoint(@NonNull PointF source, @NonNull PointF destination, @NonNull Matrix matrix) {
        destination.set(source);
        mapPointInPlace(destination, matrix);
    }

    public static void mapPoint(@NonNull PointF point, @NonNull Matrix matrix) {
        mapPointInPlace(point, matrix);
    }

    public static void inverseMapPoint(@NonNull PointF point, @NonNull Matrix matrix) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, invert() returns false and leaves inverse as the
        // identity, so the point stays unchanged.
        matrix.invert(inverse);
        mapPointInPlace(point, inverse);
    }

    public static void inverseMapPoints(@NonNull List<PointF> points, @NonNull Matrix matrix) {
        Matrix inverse = new Matrix();
        // Inverts once and reuses the inverse for every point, changing each list element in
        // place.
        matrix.invert(inverse);
        for (PointF point : points) {
            mapPointInPlace(point, inverse);
        }
    }

    private static void mapPointInPlace(@NonNull PointF pointF, @NonNull Matrix matrix) {
        synchronized (scratchCoords) {
            scratchCoords[0] = pointF.x;
            scratchCoords[1] = pointF.y;
            matrix.mapPoints(scratchCoords);
            pointF.x = scratchCoords[0];
            pointF.y = scratchCoords[1];
        }
    }

    public static float scaleFloat(float value, @NonNull Matrix matrix) {
        return scaleByMatrix(value, matrix);
    }

    public static float inverseScaleFloat(float value, @NonNull Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        return scaleByMatrix(value, inverse);
    }

    /**
     * Reads only the x-scale entry values[0], so y scale, skew and translation are ignored.
     * Example: a matrix scaling x by 2 and y by 3 turns 5 into 10, and inverseScaleFloat with it
     * turns 10 into 5.
     */
    private static float scaleByMatrix(float value, @NonNull Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0] * value;
    }

    public static void inverseMapRect(@NonNull RectF rect, @NonNull Matrix matrix) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(rect);

        // mapRect leaves top no greater than bottom; exchanging them makes the result's top the
        // larger value, e.g. top 10 and bottom 40 come back as top 40 and bottom 10.
        float tmp = rect.bottom;
        rect.bottom = rect.top;
        rect.top = tmp;
    }

    /**
     * Convenience method to avoid having to copy the RectF values to a new one beforehand.
     */
    public static void copyAndInverseMapRect(@NonNull RectF source, @NonNull RectF destination, @NonNull Matrix matrix) {
        destination.set(source);
        inverseMapRect(destination, matrix);
    }

    public static void mapRect(@NonNull RectF rect, @NonNull Matrix matrix) {
        matrix.mapRect(rect);
    }

    /**
     * Convenience method to avoid having to copy the RectF values to a new one beforehand.
     */
    public static void copyAndMapRect(@NonNull RectF source, @NonNull RectF destination, @NonNull Matrix matrix) {
        destination.set(source);
        matrix.mapRect(destination);
    }

    public static Matrix getRectToRectMatrix(@NonNull RectF source, @NonNull RectF destination) {
        // Scales by source over destination size, then translates so the destination's left and
        // bottom edges land on the source's. Example: source (0,0,200,100) and destination
        // (0,0,100,50) give dx = dy = 2 and translation (0, 100 - 50*2) = (0,0), so the point
        // (100,50) maps to (200,100). A destination of zero width or height gives an infinite or
        // NaN scale.
        final float dx = source.width() / destination.width();
        final float dy = source.height() / destination.height();

        final Matrix matrix = new Matrix();
        matrix.setScale(dx, dy);
        matrix.postTranslate(source.left - destination.left * dx, source.bottom - destination.bottom * dy);

        return matrix;
    }
}
