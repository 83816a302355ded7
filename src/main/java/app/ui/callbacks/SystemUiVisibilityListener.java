/*
 * Keeps the gallery's own controls in step with the system bars. When a visibility change reports
 * the fullscreen flag set, the controls are hidden with a zero delay; changes without that flag
 * are ignored.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.MarkerPhotosGalleryActivity;

import java.util.Objects;

public final class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {
    public final MarkerPhotosGalleryActivity activity;

    public SystemUiVisibilityListener(MarkerPhotosGalleryActivity markerPhotosGalleryActivity) {
        this.activity = markerPhotosGalleryActivity;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        MarkerPhotosGalleryActivity activity = this.activity;
        Objects.requireNonNull(activity);
        // Hide the controls once the system bars are hidden
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0) {
            // The zero delay hides the controls at once rather than after a pause.
            activity.setControlsVisible(false, 0L);
        }
    }
}
