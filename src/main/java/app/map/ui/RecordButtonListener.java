/*
 * Click handler for the record button. It starts tracking when the tracking service is not
 * running; otherwise it switches between the tracking actions and the location button.
 */
package app.map.ui;

import android.view.View;

import com.at.prironor.R;
import com.at.prironor.service.TrackingService;

import shared.utils.CommonUtils;

public final class RecordButtonListener implements View.OnClickListener {
    public final MapPresenter fragment;

    public RecordButtonListener(MapPresenter userLocationController) {
        this.fragment = userLocationController;
    }

    @Override
    public final void onClick(View view) {
        MapPresenter userLocationController = this.fragment;
        if (!TrackingService.isServiceRunning(userLocationController.activity)) {
            // Tracking starts only when the check for both location permissions returns true.
            // Request code 1 identifies this permission request.
            if (CommonUtils.checkAndRequestPermissions(userLocationController.activity, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 1)) {
                userLocationController.startTracking();
            }
        } else if (userLocationController.fabs.fabPrimary.getVisibility() == 8) {
            userLocationController.showTrackingActions(200);
        } else {
            userLocationController.hideLocationButton(R.drawable.ic_action_rec_red);
        }
    }
}
