/*
 * Keeps a FilterRoutesDialogFragment range row's label in step with its RangeSlider and reports
 * the new lower and upper bounds to an optional FilterChangeListener.
 */
package app.ui.dialog;

import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

/**
 * Updates the range label when the slider values change and passes the new range to the listener.
 */
public final class RangeSliderListener implements RangeSlider.OnChangeListener {
  public final TextView valueTextView;
  public final FilterRoutesDialogFragment owner;
  public final String unit;
  public final int precision;
  public final RangeSlider rangeSlider;
  public final CheckBox checkBox;
  public final FilterRoutesDialogFragment.FilterChangeListener listener;

  public RangeSliderListener(TextView textView, FilterRoutesDialogFragment owner, String unit, int i2, RangeSlider rangeSlider, CheckBox checkBox, FilterRoutesDialogFragment.FilterChangeListener filterChangeListener) {
    this.valueTextView = textView;
    this.owner = owner;
    this.unit = unit;
    this.precision = i2;
    this.rangeSlider = rangeSlider;
    this.checkBox = checkBox;
    this.listener = filterChangeListener;
  }

  @Override
  public final void onValueChange(RangeSlider slider, float f2, boolean fromUser) {
    TextView textView = this.valueTextView;
    FilterRoutesDialogFragment filterRoutesDialogFragment = this.owner;
    String unit = this.unit;
    int i2 = this.precision;
    RangeSlider rangeSlider = this.rangeSlider;
    CheckBox checkBox = this.checkBox;
    FilterRoutesDialogFragment.FilterChangeListener filterChangeListener = this.listener;
    RangeSlider rangeSlider2 = (RangeSlider) slider;
    // The label is built from the stored slider, while the reported bounds come from the slider
    // that raised the event.
    textView.setText(filterRoutesDialogFragment.formatRangeLabel(unit, i2, rangeSlider, checkBox));
    if (filterChangeListener != null) {
      // Requires the slider to hold at least two values: the first is sent as the lower bound and
      // the second as the upper bound, e.g. 2.0 and 10.0.
      Float f3 = rangeSlider2.getValues().get(0);
      float floatValue = f3.floatValue();
      Float f4 = rangeSlider2.getValues().get(1);
      float floatValue2 = f4.floatValue();
      filterChangeListener.onRangeChanged(floatValue, floatValue2);
    }
  }
}
