package app.ui.dialog;

import android.view.View;

import com.google.android.material.slider.RangeSlider;

/**
 * Moves the upper value of the range slider by the given number of steps,
 * capped at the maximum value
 */
public final class RangeStepClickListener implements View.OnClickListener {

    public final RangeSlider slider;
    public final float maxValue;
    public final int stepCount;

    public RangeStepClickListener(
            final RangeSlider slider,
            final float maxValue,
            final int stepCount
    ) {
        this.slider = slider;
        this.maxValue = maxValue;
        this.stepCount = stepCount;
    }

    /**
     * The lower value is kept as is. With a step size of 500, stepCount 2 and an upper value of
     * 100000, the result is 101000, or maxValue if that is lower.
     */
    @Override
    public final void onClick(View view) {
        slider.setValues(
                slider.getValues().get(
                        0
                ),
                Math.min(
                        maxValue,
                        slider.getValues().get(1)
                                + (stepCount * slider.getStepSize())
                )
        );
    }
}
