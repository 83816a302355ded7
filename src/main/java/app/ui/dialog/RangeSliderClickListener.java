package app.ui.dialog;

import android.view.View;

import com.google.android.material.slider.RangeSlider;

// moves the upper thumb down by the given number of steps, bounded by the slider range and the given limit
public final class RangeSliderClickListener implements View.OnClickListener {
    private final RangeSlider slider;
    private final float maxDelta;
    private final int stepCount;
    public RangeSliderClickListener(RangeSlider slider, float maxDelta, int stepCount) {
        this.slider = slider;
        this.maxDelta = maxDelta;
        this.stepCount = stepCount;
    }
    @Override
    public final void onClick(View v) {
        RangeSlider rangeSlider = slider;
        float max = maxDelta;
        int steps = stepCount;

        // The lower thumb keeps its value. With step 5 and 3 steps, an upper value of 50 becomes
        // 35, never below getValueFrom() and never above maxDelta.
        rangeSlider.setValues(java.util.Arrays.asList(new Float[]{rangeSlider.getValues().get(0), Float.valueOf(Math.min(max, Math.max(rangeSlider.getValueFrom(), rangeSlider.getValues().get(1).floatValue() - (rangeSlider.getStepSize() * steps))))}));
    }
}
