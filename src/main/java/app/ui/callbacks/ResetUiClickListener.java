/*
 * Click listener that resets UploadRouteActivity's UI and sets the header image switcher's in and
 * out animations to 600 ms. If the view model holds a background bitmap, the switcher then shows
 * it.
 */
package app.ui.callbacks;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.at.prironor.activity.UploadRouteActivity;

public final class ResetUiClickListener implements View.OnClickListener {
    
    public final UploadRouteActivity activity;
    
    public ResetUiClickListener(final UploadRouteActivity activity) {
        this.activity = activity;
    }
    
    
    @Override
    public final void onClick(final View view) {
        activity.resetUi();
        // The durations are set after resetUi, so they apply to the image change just below.
        activity.ui.headerImageSwitcher.getInAnimation().setDuration(600L);
        activity.ui.headerImageSwitcher.getOutAnimation().setDuration(600L);
        // With no background bitmap, the switcher keeps whatever image it already shows.
        if (activity.getUploadViewModel().getBackgroundBitmap() != null) {
            activity.ui.headerImageSwitcher.setImageDrawable(new BitmapDrawable(activity.getResources(), activity.getUploadViewModel().getBackgroundBitmap()));
        }
    }
    
}
