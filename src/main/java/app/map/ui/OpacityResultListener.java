/*
 * Turns the opacity picked in a dialog into the transparency stored on the selected ground
 * overlay, and pushes it to the drawn overlay when there is one.
 */
package app.map.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.kml.icon.RectangleOverlay;

/**
 * Applies the opacity chosen for the selected ground overlay. The overlay keeps its transparency,
 * that is 1 − opacity.
 */
public final class OpacityResultListener implements FragmentResultListener {
    public final MapController owner;

    public OpacityResultListener(MapController owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        RectangleOverlay overlay = owner.selectedGroundOverlay;
        if (overlay != null) {
            // Bundle.getFloat gives 0 for a missing key, which yields transparency 1; a chosen
            // opacity of 0.8 yields 0.2.
            Float transparency = 1.0f - bundle.getFloat("RESULT_OPACITY");
            overlay.opacity = transparency;
            // Without a handle only the stored value changes and nothing is redrawn here.
            if (overlay.handle != null) {
                overlay.onOpacityChanged(transparency);
            }
        }
    }
}
