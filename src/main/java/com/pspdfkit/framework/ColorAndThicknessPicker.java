/*
 * Builds a vertically scrolling panel from a PickerOptions value: a label tinted with the starting
 * color, then a color palette and a thickness slider, each added only when its options flag is
 * set. Picks from either child are forwarded to one PickerListener, with this panel passed as the
 * source. The listener is attached after construction, so any pick made before setPickerListener
 * is called is dropped. Options are read only in the constructor, so changing them later has no
 * effect on the views.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Contains a color picker and a line thickness picker.
 */
public final class ColorAndThicknessPicker extends ScrollView {

  /**
   * Plain settings holder read once by the ColorAndThicknessPicker constructor; thickness values
   * are kept within 1..40 by their annotations, and the thickness picker later clamps the current
   * value between the minimum and the maximum.
   */
  public static final class PickerOptions {

    public boolean hasColorPicker = false;
    public boolean hasThicknessPicker = false;
    public boolean useAlternateColors = false;
    public String label;
    @IntRange(from = 1, to = 40) public int thickness = 10;
    @IntRange(from = 1, to = 40) public int minimumThickness = 1;
    @IntRange(from = 1, to = 40) int maximumThickness = 40;
    @ColorInt public int color = Color.BLACK;

  }

  /**
   * Receives the picked values together with the panel that produced them, so one listener can
   * serve several panels.
   */
  public interface PickerListener {
    void onColorPicked(@NonNull ColorAndThicknessPicker sourcePicker, @ColorInt int color);
    void onThicknessPicked(@NonNull ColorAndThicknessPicker sourcePicker, int thickness);
  }

  /**
   * One of two palettes of equal length handed to the color picker; useAlternateColors chooses
   * between them once, at construction.
   */
  static final int[] defaultColors =
      new int[] {Color.rgb(0xf4, 0x43, 0x36), Color.rgb(0x8b, 0xc3, 0x4a), Color.rgb(0x21, 0x96,
          0xf3), Color.rgb(0xff, 0xeb, 0x3b), Color.rgb(0xe9, 0x1e, 0x63), Color.rgb(0xff, 0xff,
          0xff), Color.rgb(0xe0, 0xe0, 0xe0), Color.rgb(0x9e, 0x9e, 0x9e), Color.rgb(0x42, 0x42,
          0x42), Color.rgb(0x00, 0x00, 0x00),};

  static final int[] alternateColors =
      new int[] {Color.rgb(0xf4, 0x43, 0x36), Color.rgb(0x8b, 0xc3, 0x4a), Color.rgb(0x1e, 0x5a,
          0xff),
          Color.rgb(0xfc, 0xed, 0x8c), Color.rgb(0xe9, 0x1e,
          0x63), Color.rgb(0xfa, 0xfa, 0xfa), Color.rgb(0xe0, 0xe0, 0xe0), Color.rgb(0x9e, 0x9e,
          0x9e), Color.rgb(0x42, 0x42, 0x42), Color.rgb(0x21, 0x21, 0x21),};

  /**
   * Kept only so the constructor can read it; later edits to the same object do not reach the
   * child views.
   */
  @NonNull private PickerOptions options;
  @StringRes int labelResId;
  @NonNull private LinearLayout content;
  @NonNull private TextView label;
  @Nullable private PickerListener listener;
  @Nullable private ColorPickerView colorPicker;
  @Nullable private LineThicknessPicker thicknessPicker;

  /**
   * Builds the whole child hierarchy in place: content layout, then the label, then the optional
   * color picker, then the optional thickness picker, so their vertical order is fixed.
   */
  public ColorAndThicknessPicker(Context context, @NonNull PickerOptions options, @StringRes int labelResId) {
    super(context);
    this.options = options;
    this.labelResId = labelResId;

    // A ScrollView takes a single direct child, so every visible element goes into this vertical
    // layout rather than into the ScrollView itself.
    this.content = new LinearLayout(getContext());
    this.content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    this.content.setOrientation(LinearLayout.VERTICAL);
    this.addView(this.content);
    // Each child gets full width and its own content height; a fresh params object is made per
    // child so the color picker's top margin is not shared with the label.
    FrameLayout.LayoutParams params =
        new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);

    this.label = new TextView(context);
    this.label.setText(this.labelResId);
    final int padding = ViewUtils.dpToPx(getContext(), 6);
    this.label.setPadding(padding, padding, padding, padding);
    this.label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    // The label shows the current color as its background, and its text color is derived from that
    // background so the two are always set as a pair, here and again in the pick callback.
    this.label.setBackgroundColor(this.options.color);
    this.label.setTextColor(ColorUtils.getContrastingTextColor(getContext(), this.options.color));
    this.content.addView(this.label, params);

    if (this.options.hasColorPicker) {
      this.colorPicker =
          new ColorPickerView(context, (this.options.useAlternateColors ? alternateColors : defaultColors), false);
      this.colorPicker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
        @Override
        public void onColorPicked(int color) {
          // The label is recolored only when a listener is attached, so the preview and the
          // reported value change together.
          if (listener != null) {
            label.setBackgroundColor(color);
            label.setTextColor(ColorUtils.getContrastingTextColor(getContext(), color));
            listener.onColorPicked(ColorAndThicknessPicker.this, color);
          }
        }
      });
      params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      params.topMargin = ViewUtils.dpToPx(getContext(), 6);
      this.content.addView(this.colorPicker, params);
    }

    if (this.options.hasThicknessPicker) {
      this.thicknessPicker = new LineThicknessPicker(context);
      // Minimum and maximum are applied before the starting thickness because setThickness clamps
      // against the current bounds and offsets the slider by the minimum; with the defaults 1, 40
      // and 10 the slider gets a range of 39 and a progress of 9.
      this.thicknessPicker.setThicknessLabel(this.options.label);
      this.thicknessPicker.setMinimumThickness(this.options.minimumThickness);
      this.thicknessPicker.setMaximumThickness(this.options.maximumThickness);
      this.thicknessPicker.setThickness(this.options.thickness);
      this.thicknessPicker.setOnThicknessPickedListener(new LineThicknessPicker.OnThicknessPickedListener() {
        @Override
        public void onThicknessPicked(int thickness) {
          // Setting the starting thickness above happens before this listener exists, so that
          // initial value is not forwarded.
          if (listener != null) {
            listener.onThicknessPicked(ColorAndThicknessPicker.this, thickness);
          }
        }
      });
      params =
          new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT);
      this.content.addView(this.thicknessPicker, params);
    }
  }

  /**
   * Replaces any earlier listener; both child callbacks read this field on each pick.
   */
  public final void setPickerListener(@NonNull PickerListener pickerListener) {
    this.listener = pickerListener;
  }
}
