package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.utils.PageRect;

/**
 * A view group over a page whose children are placed by a rect in PDF coordinates: each layout
 * maps the rect to the view with the page's PDF-to-view matrix. Children without such a rect fill
 * the group.
 */
public abstract class AnnotationLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /**
         * Both cover the mapped rect, so the child grows and shrinks with the zoom: BOUNDING_BOX
         * for views that show an annotation, FIXED for views that edit one.
         */
        public enum SizingMode {
            BOUNDING_BOX,
            FIXED
        }

        @NonNull public final PageRect bounds;
        @NonNull public final SizingMode sizingMode;

        public LayoutParams(@NonNull RectF pageRect, @NonNull SizingMode sizingMode) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.bounds = new PageRect(pageRect);
            this.sizingMode = sizingMode;
        }
    }

    private final Matrix matrix = new Matrix();

    public AnnotationLayout(Context context) {
        super(context);
    }

    /** Fills the matrix that maps PDF coordinates of the page to this view, and returns it. */
    public abstract Matrix getPdfToViewMatrix(Matrix matrix);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        getPdfToViewMatrix(matrix);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.bounds.updateScreenRect(matrix);
                Rect screen = new Rect();
                params.bounds.getScreenRect().round(screen);
                child.measure(MeasureSpec.makeMeasureSpec(Math.abs(screen.width()), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(Math.abs(screen.height()), MeasureSpec.EXACTLY));
            } else {
                child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        getPdfToViewMatrix(matrix);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                params.bounds.updateScreenRect(matrix);
                RectF screen = params.bounds.getScreenRect();
                int left = (int) Math.min(screen.left, screen.right);
                int top = (int) Math.min(screen.top, screen.bottom);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, r - l, b - t);
            }
        }
    }
}
