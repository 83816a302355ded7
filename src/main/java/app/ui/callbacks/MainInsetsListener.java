package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.MainActivity2;

import app.map.ui.BaseFragment;

/**
 * Applies the window insets to the layout guidelines and makes the fragments recompute their
 * layout.
 */
public final class MainInsetsListener implements e.i.i.m {
    
    public final MainActivity2 activity;
    
    public MainInsetsListener(final MainActivity2 activity) {
        this.activity = activity;
    }
    
    @Override
    public final e.i.i.b0 a(final View v, final e.i.i.b0 insets) {
        // Stored first: the inset getters and the IME lookup below read the stored value.
        activity.windowInsets = insets;
        activity.getUi().leftGuideline.setGuidelineBegin(activity.getLeftInset());
        activity.getUi().rightGuideline.setGuidelineEnd(activity.getRightInset());
        activity.getUi().topGuideline.setGuidelineBegin(activity.getTopInset());
        activity.getUi().bottomGuideline.setGuidelineEnd(activity.getBottomInset());
        final e.i.i.b0 currentInsets = activity.windowInsets;
        // Insets of type 8 (IME)
        final e.i.c.b_2 imeInsets = currentInsets == null ? null : currentInsets.b(8);
        // With no IME inset, the guideline end falls back to 0.
        activity.getUi().imeGuideline.setGuidelineEnd(imeInsets == null ? 0 : imeInsets.e);
        // Each delegate's onResume runs again so it picks up the new insets.
        for (final BaseFragment delegate : activity.delegates) {
            delegate.onResume();
        }
        activity.updateBottomOffset();
        // The insets are returned unchanged, so child views still receive them.
        return insets;
    }
    
}
