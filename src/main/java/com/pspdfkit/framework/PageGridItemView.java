/*
 * Builds one square cell of a page grid: a FrameLayout padded by 8 dp that stacks a fit-centred
 * ImageView for the page render and a translucent black TextView for its label at bottom centre.
 * The image's background is a state list that paints the selection colour only while the view is
 * activated, and the 3 dp image padding lets that colour show as a border around the render.
 * computeItemSize gives a cell size from the grid width, and animateScale plays a short scale
 * animation on any view.
 */
package com.pspdfkit.framework;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/** A page of the editor's grid: its rendered image, framed in the accent colour when selected, and its number. */
public final class PageGridItemView extends FrameLayout {
    @NonNull public final ImageView pageView;
    @NonNull public final TextView pageLabel;

    public PageGridItemView(@NonNull Context context, int itemSize, int selectionColor) {
        super(context);
        // The cell is itemSize pixels on both sides; sized from computeItemSize, a 1080 px grid
        // with 4 columns gives 270 px cells.
        setLayoutParams(new LayoutParams(itemSize, itemSize));
        int padding = ViewUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);

        pageView = new ImageView(context);
        pageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        StateListDrawable frame = new StateListDrawable();
        // StateListDrawable uses the first entry that matches, and the empty state set matches
        // every state, so the activated entry has to come first or the frame would stay
        // transparent.
        frame.addState(new int[]{android.R.attr.state_activated}, new ColorDrawable(selectionColor));
        frame.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        pageView.setBackground(frame);
        int border = ViewUtils.dpToPx(context, 3);
        pageView.setPadding(border, border, border, border);
        addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pageLabel = new TextView(context);
        pageLabel.setTextColor(Color.WHITE);
        // Black at alpha 0x99, about 60% opaque, keeps the white number readable over light or
        // dark pages.
        pageLabel.setBackgroundColor(0x99000000);
        pageLabel.setPadding(border, 0, border, 0);
        addView(pageLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /** The side of a square cell when the grid's width is shared by the columns. */
    public static int computeItemSize(int gridWidth, int spanCount) {
        // Integer division drops the remainder, e.g. 1000 / 3 = 333 with 1 px left over; a span
        // count of zero or less gives 0 instead of dividing by zero.
        return spanCount > 0 ? gridWidth / spanCount : 0;
    }

    /**
     * Scales X and Y together from `from` to `to` over 150 ms; the view keeps the final scale once
     * the set ends.
     */
    public static void animateScale(@NonNull View view, float from, float to) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to), ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
        set.setDuration(150);
        set.start();
    }
}
