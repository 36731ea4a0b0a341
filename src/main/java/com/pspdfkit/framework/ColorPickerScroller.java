package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView with a {@link com.pspdfkit.framework.ColorPickerView} installed.
 */
public final class ColorPickerScroller extends HorizontalScrollView {

  @NonNull private ColorPickerView colorPicker;

  public ColorPickerScroller(@NonNull Context context, @NonNull ColorPickerView colorPicker) {
    super(context);

    this.colorPicker = colorPicker;
    this.setHorizontalScrollBarEnabled(false);
    // The item width of the color picker is adjusted by this scroller while measuring.
    this.addView(colorPicker);
  }

  @NonNull
  public final ColorPickerView getColorPickerView() {
    return this.colorPicker;
  }

  @Override
  protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // We set the calculated "individual item width" here, after the scroll view's width has been relatively settled.

    final int range = getDefaultSize(0, widthMeasureSpec);
    // Five and a half items are visible at once.
    final int width = (int) (range / 5.5 - 10);
    // For example, a 1100 px wide spec gives 1100 / 5.5 - 10 = 190 px per block. This is set
    // before super.onMeasure so the picker measures with the new width.
    this.colorPicker.setBlockWidthDimension(width);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
