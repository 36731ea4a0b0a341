/*
 * Draws a filled bar one tab wide whose horizontal position follows a ViewPager's scrolling. The
 * pager is not found by the view itself: a caller stores it in the package-visible viewPager field
 * and registers the view as the pager's page-change listener. Each onPageScrolled call records the
 * page index and fractional offset and requests a redraw. onDraw then turns these into a rectangle
 * over the whole canvas height.
 */
package com.pspdfkit.framework.views.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build.VERSION_CODES;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.pspdfkit.R;

/**
 * A View which shows the current and scrolled tab position in a {@link ViewPager}.
 */
public class ViewPagerTabIndicator extends View implements ViewPager.OnPageChangeListener {

    private Paint paint;
    private RectF rect;
    /**
     * Set from outside the class (by OutlinePagerTabView); while it is null nothing is drawn.
     */
    @Nullable
    ViewPager viewPager;
    /**
     * Index of the leftmost page currently visible, as last reported by onPageScrolled.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 up to 1 of how far the pager has scrolled from currentPosition toward the
     * next page.
     */
    private float positionOffset = 0;

    public ViewPagerTabIndicator(final Context context) {
        super(context);
        initialize();
    }

    public ViewPagerTabIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ViewPagerTabIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public ViewPagerTabIndicator(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    /**
     * Paint and rect are created once here and reused on every draw, so onDraw allocates nothing.
     */
    private void initialize() {
        rect = new RectF();
        paint = new Paint();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.pspdf__color));
    }

    @Override protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        // The canvas width is split evenly by the adapter's page count, matching the equal-weight
        // buttons.
        final float tabWidth = ((float) canvas.getWidth()) / viewPager.getAdapter().getCount();
        // Adding the offset to the page index makes the bar slide smoothly between tabs. For
        // example, with a 300 px width and 3 pages, tabWidth is 100, so position 1 with offset 0.5
        // gives left 150 and right 250.
        rect.left = (currentPosition + positionOffset) * tabWidth;
        rect.top = 0;
        rect.right = rect.left + tabWidth;
        rect.bottom = canvas.getHeight();
        canvas.drawRect(rect, paint);
    }

    /**
     * Every scroll step overwrites both values and repaints, so the bar tracks the finger during
     * drags as well as settling animations.
     */
    @Override public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        currentPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Selection needs no handling because onPageScrolled already reports the final resting
     * position.
     */
    @Override public void onPageSelected(final int position) {
        // Nop.
    }

    @Override public void onPageScrollStateChanged(final int state) {
        // Nop.
    }

}
