/*
 * Click listener that moves a RangeSlider's lower thumb by stepIndex steps, clamped between 0 and
 * the slider's maximum, while the upper thumb keeps its value.
 */
package app.ui.dialog;

import android.view.View;

import com.google.android.material.slider.RangeSlider;

public final class RangeSliderStepListener implements View.OnClickListener {
    public final RangeSlider slider;
    public final int stepIndex;

    @Override
    public final void onClick(View view) {
        RangeSlider rangeSlider = this.slider;
        int increment = this.stepIndex;
        // Shift the start value by the given number of steps, keep the end value
        Float start = rangeSlider.getValues().get(0);
        // Example: start 10, step size 0.5 and stepIndex -4 give 8; start 1 with the same values
        // clamps to 0.
        rangeSlider.setValues(
                java.util.Arrays.asList(new Float[]{
                        Math.max(0f, Math.min(rangeSlider.getValueTo(), start + (increment * rangeSlider.getStepSize()))),
                        rangeSlider.getValues().get(1)
                })
        );
    }

    public RangeSliderStepListener(RangeSlider slider, int stepIndex) {
        this.slider = slider;
        this.stepIndex = stepIndex;
    }
}
