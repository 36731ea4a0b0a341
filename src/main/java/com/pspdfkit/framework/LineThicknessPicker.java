/*
 * Shows a label, a SeekBar and a text readout for choosing an integer line thickness between a
 * minimum and a maximum. The SeekBar works in offsets from the minimum: progress 0 means the
 * minimum, and its range is the maximum minus the minimum. Every progress change, whether from the
 * user or from code, is converted back, clamped, shown as text and reported to the listener. The
 * bounds should be set before the thickness, since setThickness uses them to compute the progress.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pspdfkit.R;

/**
 * An interface for picking a line thickness for a shape.
 */
public final class LineThicknessPicker extends LinearLayout {

  public interface OnThicknessPickedListener {
    void onThicknessPicked(int thickness);
  }

  /**
   * Receives every progress change, including those caused by setThickness, because fromUser is
   * not checked.
   */
  @Nullable OnThicknessPickedListener listener;
  @IntRange(from = 1, to = 40) private int minThickness = 1;
  @IntRange(from = 1, to =  40) private int maxThickness = 40;
  @NonNull private TextView thicknessLabel;
  @NonNull private SeekBar seekBar;
  @NonNull private TextView thicknessText;

  public LineThicknessPicker(Context context) {
    super(context);
    inflate(context, R.layout.pspdf__view_line_thickness_picker, this);

    this.thicknessLabel = (TextView) findViewById(R.id.pspdf__lineThicknessLabel);
    this.seekBar = (SeekBar) findViewById(R.id.pspdf__lineThicknessSeekBar);
    this.thicknessText = (TextView) findViewById(R.id.pspdf__lineThicknessTextView);

    this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Turns the slider offset back into a thickness; with a minimum of 1 a progress of 9 gives
        // 10, and the clamp keeps the value inside the bounds.
        final int t = MathUtils.clampInt(minThickness + progress, minThickness, maxThickness);
        setThickness(t);
        if (listener != null) {
          listener.onThicknessPicked(t);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {

      }

    });
  }

  public final void setOnThicknessPickedListener(@Nullable OnThicknessPickedListener listener) {
    this.listener = listener;
  }

  // Setup

  @SuppressLint("SetTextI18n")
  public final void setThickness(@IntRange(from = 1, to = 40) int thickness) {
    // A value outside the bounds is clamped first; with bounds 1..40, 50 becomes 40 and the
    // progress becomes 39.
    final int t = MathUtils.clampInt(thickness, minThickness, maxThickness);
    this.seekBar.setProgress(t - this.minThickness);
    this.thicknessText.setText(t + " pt");
  }

  public final void setMinimumThickness(@IntRange(from = 1, to = 40) int minThickness) {
    this.minThickness = minThickness;
    // Only the slider range is changed here; the current progress is not recomputed, so the shown
    // thickness can shift relative to the new minimum until setThickness is called again.
    this.seekBar.setMax(maxThickness - minThickness);
  }

  public final void setMaximumThickness(@IntRange(from = 1, to = 40) int maxThickness) {
    this.maxThickness = maxThickness;
    // Uses the current minimum, so calling the two setters in either order gives the same final
    // range.
    this.seekBar.setMax(maxThickness - minThickness);
  }

  public final void setThicknessLabel(@NonNull String label) {
    this.thicknessLabel.setText(label);
  }

}
