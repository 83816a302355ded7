package app.ui.dialog;

import android.view.View;

import com.google.android.material.slider.RangeSlider;

/**
 * Implements an onClickListener that lowers the start value of a range slider by a number of
 * steps, never below zero, and keeps its end value.
 */
public final class RangeSliderDecrementListener implements View.OnClickListener {

    public final RangeSlider rangeSlider;
    public final int steps;
    public RangeSliderDecrementListener(RangeSlider rangeSlider, int steps) {
        this.rangeSlider = rangeSlider;
        this.steps = steps;
    }

    @Override
    public final void onClick(View v) {

        RangeSlider rangeSlider = this.rangeSlider;
        int steps = this.steps;

        // Lowers the start by stepSize times steps, floored at 0 rather than at the slider's own
        // minimum, and keeps the end value. With step 0.5 and 4 steps, a start of 3 becomes 1 and
        // a start of 1.5 becomes 0.
        rangeSlider.setValues(java.util.Arrays.asList(new Float[]{Float.valueOf(Math.max(0.0f, rangeSlider.getValues().get(0).floatValue() - (rangeSlider.getStepSize() * ((float) steps)))), rangeSlider.getValues().get(1)}));


    }
}
