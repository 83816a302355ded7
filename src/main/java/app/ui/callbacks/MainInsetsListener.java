/*
 * Window-insets listener for MainActivity2. It stores the new insets on the activity, moves the
 * left, right, top and bottom guidelines to the activity's inset values, and moves the IME
 * guideline to the IME inset's bottom. It then calls onResume on each delegate fragment and has
 * the activity recompute its bottom offset.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.MainActivity2;

import app.map.ui.BaseFragment;

public final class MainInsetsListener implements androidx.core.view.OnApplyWindowInsetsListener {
    
    public final MainActivity2 activity;
    
    public MainInsetsListener(final MainActivity2 activity) {
        this.activity = activity;
    }
    
    @Override
    public final androidx.core.view.WindowInsetsCompat onApplyWindowInsets(final View v, final androidx.core.view.WindowInsetsCompat insets) {
        // Stored first, so the inset getters and getWindowInsets below are read after the update.
        activity.setWindowInsets(insets);
        activity.getUi().leftGuideline.setGuidelineBegin(activity.getLeftInset());
        activity.getUi().rightGuideline.setGuidelineEnd(activity.getRightInset());
        activity.getUi().topGuideline.setGuidelineBegin(activity.getTopInset());
        activity.getUi().bottomGuideline.setGuidelineEnd(activity.getBottomInset());
        final androidx.core.view.WindowInsetsCompat currentInsets = activity.getWindowInsets();
        // Insets of type 8 (IME)
        final androidx.core.graphics.Insets imeInsets = currentInsets == null ? null : currentInsets.getInsets(8);
        // With no stored insets, or no IME insets, the IME guideline end falls back to 0.
        activity.getUi().imeGuideline.setGuidelineEnd(imeInsets == null ? 0 : imeInsets.bottom);
        for (final BaseFragment delegate : activity.delegates) {
            delegate.onResume();
        }
        activity.updateBottomOffset();
        // The insets are returned unchanged, not consumed.
        return insets;
    }
    
}
