package app.map.ui;

import com.at.prironor.activity.MainActivity2;

import app.mapdb.AppPreferences;

/**
 * Activity result callback
 */
public final class TrackLocationCallback implements e.a.e.b_2 {
  public final UserLocationController trackingFragment;

  public TrackLocationCallback(UserLocationController trackingFragment) {
    this.trackingFragment = trackingFragment;
  }

  @Override
  public final void a(Object obj) {
    final UserLocationController trackingFragment = this.trackingFragment;
    // The result object is ignored. Tracking starts only when the controller reports it is
    // available; otherwise nothing changes.
    if (trackingFragment.controller.isAvailable()) {
      MainActivity2.UserLocationMode userLocationMode = MainActivity2.UserLocationMode.TRACK_USER_LOCATION;
      trackingFragment.userLocationMode = userLocationMode;
      // The mode is set and applied before updates start; minimum time and distance come from
      // preferences.
      trackingFragment.applyUserLocationMode();
      trackingFragment.controller.startLocationUpdates(AppPreferences.getTrackingMinTime(trackingFragment.activity),
          AppPreferences.getTrackingMinDistance(trackingFragment.activity));
    }
  }
}
