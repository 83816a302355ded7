/*
 * On a tap, shows or hides the gallery controls. A fully transparent bottom bar counts as hidden,
 * so the controls are shown; otherwise they are hidden. 300L is passed along with the flag.
 */
package app.ui.callbacks;

import android.view.View;

import com.at.prironor.activity.MarkerPhotosGalleryActivity;

public final class ToggleVisibilityClickListener implements View.OnClickListener {
    public final MarkerPhotosGalleryActivity galleryActivity;

    public ToggleVisibilityClickListener(MarkerPhotosGalleryActivity activity) {
        this.galleryActivity = activity;
    }

    @Override
    public final void onClick(View v) {
        final MarkerPhotosGalleryActivity activity = galleryActivity;
        // Only an alpha of exactly 0 counts as hidden, so a bar that is partly faded, such as 0.5,
        // is treated as visible and gets hidden.
        activity.setControlsVisible(activity.bottomBarContainer.getAlpha() == 0f, 300L);
    }
}
