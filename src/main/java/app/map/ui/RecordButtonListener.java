package app.map.ui;

import android.view.View;

import com.at.prironor.R$drawable;
import com.at.prironor.service.TrackingService;

import shared.utils.CommonUtils;

/**
 * Starts tracking when the service is not running; otherwise shows the tracking actions or hides
 * them again.
 */
public final class RecordButtonListener implements View.OnClickListener {
    public final UserLocationController fragment;

    public RecordButtonListener(UserLocationController userLocationController) {
        this.fragment = userLocationController;
    }

    @Override
    public final void onClick(View view) {
        UserLocationController userLocationController = this.fragment;
        if (!TrackingService.isServiceRunning(userLocationController.activity)) {
            // Tracking starts only when requestMissingPermissions returns true. Request code 1
            // identifies the permission result.
            if (CommonUtils.requestMissingPermissions(userLocationController.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1)) {
                userLocationController.startTracking();
            }
        } else if (userLocationController.fabs.trackingActions.getVisibility() == 8) {
            userLocationController.showTrackingActions(200);
        } else {
            userLocationController.hideLocationButton(R$drawable.ic_action_rec_red);
        }
    }
}
