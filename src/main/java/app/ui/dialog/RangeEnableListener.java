/*
 * Switches one range filter row of FilterRoutesDialogFragment on or off from a checkbox. The new
 * check state drives the slider and its four step buttons, the label is rebuilt by the owner's
 * formatRangeLabel, and an optional FilterChangeListener is told the new state.
 */
package app.ui.dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.slider.RangeSlider;

/**
 * Enables the slider and its buttons when the checkbox is checked and greys the buttons out
 * when it is unchecked, then updates the range label and notifies the listener.
 */
public final class RangeEnableListener implements CompoundButton.OnCheckedChangeListener {

    public final RangeSlider rangeSlider;
    public final ImageButton minMinusButton;
    public final ImageButton minPlusButton;
    public final ImageButton maxMinusButton;
    public final ImageButton maxPlusButton;
    public final TextView valueTextView;
    public final FilterRoutesDialogFragment owner;
    public final String unit;
    /**
     * Passed unchanged to formatRangeLabel together with unit; this class does not interpret it.
     */
    public final int precision;
    /**
     * Passed to formatRangeLabel so the label can take the row's checkbox into account.
     */
    public final CheckBox checkBox;
    /**
     * May be null, in which case a toggle only updates the views.
     */
    public final FilterRoutesDialogFragment.FilterChangeListener listener;

    public RangeEnableListener(RangeSlider rangeSlider, ImageButton imageButton, ImageButton imageButton2, ImageButton imageButton3, ImageButton imageButton4, TextView textView, FilterRoutesDialogFragment owner, String unit, int i2, CheckBox checkBox, FilterRoutesDialogFragment.FilterChangeListener filterChangeListener) {
      this.rangeSlider = rangeSlider;
      this.minMinusButton = imageButton;
      this.minPlusButton = imageButton2;
      this.maxMinusButton = imageButton3;
      this.maxPlusButton = imageButton4;
      this.valueTextView = textView;
      this.owner = owner;
      this.unit = unit;
      this.precision = i2;
      this.checkBox = checkBox;
      this.listener = filterChangeListener;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        RangeSlider rangeSlider = this.rangeSlider;
        ImageButton imageButton = this.minMinusButton;
        ImageButton imageButton2 = this.minPlusButton;
        ImageButton imageButton3 = this.maxMinusButton;
        ImageButton imageButton4 = this.maxPlusButton;
        TextView textView = this.valueTextView;
        FilterRoutesDialogFragment filterRoutesDialogFragment = this.owner;
        String unit = this.unit;
        int i2 = this.precision;
        CheckBox checkBox = this.checkBox;
        FilterRoutesDialogFragment.FilterChangeListener filterChangeListener = this.listener;
        rangeSlider.setEnabled(z);
        imageButton.setEnabled(z);
        imageButton2.setEnabled(z);
        imageButton3.setEnabled(z);
        imageButton4.setEnabled(z);
        // Disabled buttons are drawn at half opacity, on top of being unclickable.
        imageButton.setAlpha(z ? 1.0f : 0.5f);
        imageButton2.setAlpha(z ? 1.0f : 0.5f);
        imageButton3.setAlpha(z ? 1.0f : 0.5f);
        imageButton4.setAlpha(z ? 1.0f : 0.5f);
        // The label is rebuilt on every toggle, after the controls change.
        textView.setText(filterRoutesDialogFragment.formatRangeLabel(unit, i2, rangeSlider, checkBox));
        // The listener gets only the boolean; range values are reported separately by
        // RangeSliderListener.
        if (filterChangeListener != null) {
            filterChangeListener.onCheckedChanged(z);
        }
    }
}
