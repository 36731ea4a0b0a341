/*
 * Static helpers for views: dp-to-pixel conversion, padding touch rectangles, running a layout
 * callback once, cross-fading and tinting backgrounds, theme color lookup, touch-slop checks and
 * list footers. Where platform APIs changed, methods check Build.VERSION.SDK_INT and call either
 * the newer API or the older deprecated one. runOnceOnGlobalLayout relies on
 * removeGlobalLayoutListener, crossFadeBackground on setBackgroundCompat, and getTintedDrawable
 * and setBackgroundTint on tintDrawable.
 */
package com.pspdfkit.framework;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

public final class ViewUtils {

    /**
     * Rounds the float rectangle outward to whole pixels, then grows each side by 10 dp. Example:
     * at density 2 the padding is 20 px, so RectF(10.2, 5.5, 30.1, 40.0) rounds to (10, 5, 31, 40)
     * and becomes Rect(-10, -15, 51, 60).
     */
    @NonNull
    public static Rect expandRectByDp(@NonNull Context context, @NonNull RectF rect) {
        final int padding = dpToPx(context, 10);
        Rect touchRect = new Rect();
        rect.roundOut(touchRect);
        touchRect.left -= padding;
        touchRect.right += padding;
        touchRect.top -= padding;
        touchRect.bottom += padding;
        return touchRect;
    }

    public static int dpToPx(@NonNull Context context, int dp) {
        // The cast truncates: at density 1.5, 10 dp gives 15 px but 1 dp gives 1 px, not 1.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void setLayoutDirectionLtr(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Runs the given listener once on the next global layout of the view, then removes it.
     *
     * @param view to observe for onGlobalLayout changes.
     * @param wrapper wraps the code to be run once onGlobalLayout occurs.
     */
    public static void runOnceOnGlobalLayout(final View view, final ViewTreeObserver.OnGlobalLayoutListener wrapper) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself before calling the wrapper keeps the wrapper to one run even if
                // it causes another layout; the observer is fetched again because the one used
                // when adding may no longer be alive.
                removeGlobalLayoutListener(view.getViewTreeObserver(), this);
                wrapper.onGlobalLayout();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void removeGlobalLayoutListener(@NonNull ViewTreeObserver viewTreeObserver, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        // removeOnGlobalLayoutListener exists from API 16; older versions only offer
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            viewTreeObserver.removeOnGlobalLayoutListener(listener);
        } else {
            viewTreeObserver.removeGlobalOnLayoutListener(listener);
        }
    }



    /**
     * Harmoniously cross fades the current background of a view for a new one.
     */
    public static void crossFadeBackground(@NonNull View view, @NonNull Drawable background) {
        Drawable existing = view.getBackground();
        //if there is nothing defined, use a transparent drawable as a starter
        if (existing == null) {
            // Color 0 is fully transparent, giving the transition a first layer to fade from.
            existing = new ColorDrawable(0);
        }
        Drawable[] layers = new Drawable[]{existing, background};
        TransitionDrawable drawable = new TransitionDrawable(layers);
        // Fades from the old layer to the new one over 250 ms; the old drawable stays as the
        // bottom layer of the view's new background.
        drawable.startTransition(250);
        setBackgroundCompat(view, drawable);
    }

    @NonNull
    public static GradientDrawable createGradient(GradientDrawable.Orientation orientation) {
        // Goes from translucent gray (alpha 70 of 255) to fully transparent in the given
        // orientation.
        int[] colours = {Color.argb(70, 80, 80, 80), 0};
        return new GradientDrawable(orientation, colours);
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundCompat(@NonNull View view, Drawable background) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public static Drawable getTintedDrawable(Context context, int drawableId, @ColorInt int color) {
        // mutate() gives the loaded drawable its own state, so the tint does not reach other
        // drawables loaded from the same resource.
        return tintDrawable(ContextCompat.getDrawable(context, drawableId).mutate(), color);
    }

    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        // Wrapping lets DrawableCompat apply the tint on API levels without native tinting;
        // callers must use the returned wrapper, not the drawable they passed in.
        Drawable wrapped = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * Replaces the view's background with a tinted wrapper of the current one; unlike
     * getTintedDrawable, the current drawable is not mutated first.
     */
    public static void setBackgroundTint(@NonNull View view, @ColorInt int color) {
        //noinspection deprecation
        view.setBackgroundDrawable(tintDrawable(view.getBackground(), color));
    }

    public static void postInvalidateCompat(@NonNull View view) {
        // postInvalidateOnAnimation schedules the redraw for the next animation frame; older
        // versions use postInvalidate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ViewCompat.postInvalidateOnAnimation(view);
        } else {
            view.postInvalidate();
        }
    }

    public static boolean isWithinTouchSlop(@NonNull Context context, int x1, int y1, int x2, int y2) {
        // Straight-line distance between the points, compared strictly with the slop, so a move of
        // exactly the slop counts as outside. Example: (0,0) to (3,4) is 5, within a slop of 8.
        double distance = Math.sqrt(Math.pow((y2 - y1), 2) + Math.pow((x2 - x1), 2));
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return distance < slop;
    }

    /**
     * Works like {@link android.widget.ListView#addFooterView(View)}, plus it adds a selectable spacer view
     * before the footer.
     */
    public static void addFooterWithSpacer(@NonNull ListView listView, @NonNull View footer) {
        View spacer = new View(listView.getContext());
        // The spacer is zero pixels high, so it adds a selectable row without taking space; it is
        // added first so that it sits above the footer.
        spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        listView.addFooterView(spacer, null, true);
        listView.addFooterView(footer, null, false);
    }

    @ColorInt
    public static int getThemeColor(@NonNull Context context, @AttrRes int attributeId) {
        TypedValue value = new TypedValue();
        // The boolean result of resolveAttribute is not checked here; getThemeColorOrDefault is
        // the variant with a fallback. Passing true follows references, so an attribute pointing
        // at a color resource yields that color.
        context.getTheme().resolveAttribute(attributeId, value, true);
        return value.data;
    }

    @ColorInt
    public static int getThemeColorOrDefault(@NonNull Context context, @AttrRes int attributeId, @ColorRes int defaultColor) {
        TypedValue value = new TypedValue();
        // When the theme does not resolve the attribute, the defaultColor resource is read
        // instead.
        if (context.getTheme().resolveAttribute(attributeId, value, true)) {
            return value.data;
        } else {
            return ContextCompat.getColor(context, defaultColor);
        }
    }
}
